package ZalviLia.TreeMaps.layouts;

/***************************************************************************************************/
/**
 * Ordered treemap, pivot by split size: the pivot is the node that leaves the nodes before it and
 * the nodes after it closest in weight.
 */
public final class PivotBySplitSizeLayout extends PivotLayout
{
    @Override
    int pivot(int from, int to)
    {
        // With before = the weight ahead of p, before - after = 2 * before + w(p) - total, which
        // only grows with p, so p moves on while its absolute value shrinks.
        double total = sum(from, to), before = 0.0;
        int p = from;

        while (p < to - 1 && Math.abs(2 * (before + nodes[p].weight) + nodes[p + 1].weight - total) < Math.abs(2 * before + nodes[p].weight - total))
            before += nodes[p++].weight;

        return p;
    }
}
/***************************************************************************************************/
