package ZalviLia.TreeMaps.layouts;

/***************************************************************************************************/
/**
 * Slice and dice layout of one level: the nodes become slices side by side, cut across the
 * longer side of the rectangle.
 */
public final class SliceAndDiceLayout extends OrderedLayout
{
    @Override
    void layout(int from, int to, double x, double y, double w, double h)
    {
        slice(from, to, x, y, w, h, w >= h);
    }
}
/***************************************************************************************************/
