package ZalviLia.TreeMaps.layouts;

/***************************************************************************************************/
/** Ordered treemap, pivot by size: the pivot is the heaviest node (the first of equals). */
public final class PivotBySizeLayout extends PivotLayout
{
    @Override
    int pivot(int from, int to)
    {
        int p = from;

        for (int i = from + 1; i < to; i++)
            if (nodes[i].weight > nodes[p].weight) p = i;

        return p;
    }
}
/***************************************************************************************************/
