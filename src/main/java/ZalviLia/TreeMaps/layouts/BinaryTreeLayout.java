package ZalviLia.TreeMaps.layouts;

/***************************************************************************************************/
/**
 * Binary tree layout: the ordered nodes are split into two runs of near-equal weight, the longer
 * side of the rectangle is cut in that proportion, and each half is split again.
 */
public final class BinaryTreeLayout extends OrderedLayout
{
    @Override
    void layout(int from, int to, double x, double y, double w, double h)
    {
        if (to - from == 1) { nodes[from].bounds.setRect(x, y, w, h); return; }

        double total = sum(from, to), first = nodes[from].weight;
        int mid = from + 1;

        // The first run grows while that brings its weight closer to half the total.
        while (mid < to - 1 && Math.abs(2 * (first + nodes[mid].weight) - total) < Math.abs(2 * first - total))
            first += nodes[mid++].weight;

        double f = first / total;

        if (w >= h) { layout(from, mid, x, y, w * f, h); layout(mid, to, x + w * f, y, w - w * f, h); }
        else        { layout(from, mid, x, y, w, h * f); layout(mid, to, x, y + h * f, w, h - h * f); }
    }
}
/***************************************************************************************************/
