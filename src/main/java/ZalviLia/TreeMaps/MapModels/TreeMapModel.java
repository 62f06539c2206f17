package ZalviLia.TreeMaps.MapModels;

import java.awt.geom.Rectangle2D;
import java.util.List;

import ZalviLia.TreeMaps.nodes.TreeNode;
import ZalviLia.parsers.TreeNodeProvider;
import ZalviLia.tuples.Triple;

/***************************************************************************************************/
/**
 * The nodes of one treemap level, built from the tree data of BugTreeBuilder.
 */
public final class TreeMapModel implements TreeNodeProvider
{
    private final TreeNode [ ] nodes;

    /**
     * @param tree - first is a list of Triple(name, size, bugs); node i is entry i, labelled with
     *               the name and weighted by the size.
     */
    public TreeMapModel(Triple tree)
    {
        final List entries = (List) tree.first;

        nodes = new TreeNode[entries.size()];

        for (int i = 0; i < nodes.length; i++)
        {
            final Triple entry = (Triple) entries.get(i);

            nodes[i] = new TreeNode((String) entry.first, ((Integer) entry.second).intValue());
        }
    }
    /******************************************************************/
    @Override
    public TreeNode [ ] getNodes()
    {
        return nodes;
    }
    /******************************************************************/
    /** Not supported by a model. */
    @Override
    public void sampleStopped(String sampleName)
    {
        throw new UnsupportedOperationException();
    }
    /******************************************************************/
    /** Not supported by a model; a layout lays it out. */
    @Override
    public void layout(TreeNodeProvider tnp, Rectangle2D.Double bounds)
    {
        throw new UnsupportedOperationException();
    }
}
/***************************************************************************************************/
