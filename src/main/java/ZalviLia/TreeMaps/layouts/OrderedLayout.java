package ZalviLia.TreeMaps.layouts;

import java.awt.geom.Rectangle2D;

import ZalviLia.TreeMaps.nodes.TreeNode;
import ZalviLia.parsers.TreeNodeProvider;

/***************************************************************************************************/
/**
 * Shared part of the ordered treemap layouts: each node gets a rectangle of area proportional to
 * its weight, inside the bounds, and the node array keeps its order.
 */
abstract class OrderedLayout implements TreeNodeProvider
{
    TreeNode [ ] nodes = null;

    @Override
    public final void layout(TreeNodeProvider provider, Rectangle2D.Double bounds)
    {
        // Each node's bounds are overwritten in place; this class keeps only the array reference.
        nodes = provider.getNodes();

        if (nodes.length > 0) layout(0, nodes.length, bounds.x, bounds.y, bounds.width, bounds.height);
    }
    /******************************************************************/
    /** The nodes of the last layout, their bounds set. */
    @Override
    public final TreeNode [ ] getNodes()
    {
        return nodes;
    }
    /******************************************************************/
    /** Not supported: a layout plays no sound. */
    @Override
    public final void sampleStopped(String sampleName)
    {
        throw new UnsupportedOperationException();
    }
    /******************************************************************/
    /** Fills the rectangle x, y, w, h with the nodes from .. to - 1 (at least one). */
    abstract void layout(int from, int to, double x, double y, double w, double h);
    /******************************************************************/
    final double sum(int from, int to)
    {
        double sum = 0.0;

        for (int i = from; i < to; i++)
            sum += nodes[i].weight;

        return sum;
    }
    /******************************************************************/
    /** Cuts the rectangle into one slice per node, side by side along x or along y. */
    final void slice(int from, int to, double x, double y, double w, double h, boolean alongX)
    {
        double total = sum(from, to), d;

        for (int i = from; i < to; i++)
        {
            d = nodes[i].weight / total;

            if (alongX) { nodes[i].bounds.setRect(x, y, d *= w, h); x += d; }
            else        { nodes[i].bounds.setRect(x, y, w, d *= h); y += d; }
        }
    }
    /******************************************************************/
}
/***************************************************************************************************/
