package ZalviLia.TreeMaps.layouts;

/***************************************************************************************************/
/** Ordered treemap, pivot by middle: the pivot is the middle node. */
public final class PivotByMiddleLayout extends PivotLayout
{
    @Override
    int pivot(int from, int to)
    {
        return from + (to - from) / 2;
    }
}
/***************************************************************************************************/
