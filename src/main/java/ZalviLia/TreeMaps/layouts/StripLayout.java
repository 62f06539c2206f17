package ZalviLia.TreeMaps.layouts;

/***************************************************************************************************/
/**
 * Strip treemap: the nodes fill horizontal strips of full width, top to bottom. A node joins the
 * current strip unless that raises the strip's average aspect ratio; then it starts a new strip.
 */
public final class StripLayout extends OrderedLayout
{
    @Override
    void layout(int from, int to, double x, double y, double w, double h)
    {
        // scale turns a weight into an area.
        double scale = w * h / sum(from, to), sh;

        for (int i = from, j; i < to; i = j, y += sh)
        {
            j = i + 1;

            while (j < to && ratio(i, j + 1, w, scale) <= ratio(i, j, w, scale)) j++;

            slice(i, j, x, y, w, sh = scale * sum(i, j) / w, true);
        }
    }
    /******************************************************************/
    /** The mean of max(w/h, h/w) over the nodes from .. to - 1 as one strip of width w. */
    private double ratio(int from, int to, double w, double scale)
    {
        double sh = scale * sum(from, to) / w, ratio = 0.0, a;

        for (int i = from; i < to; i++)
            ratio += Math.max(a = scale * nodes[i].weight / (sh * sh), 1 / a);

        return ratio / (to - from);
    }
}
/***************************************************************************************************/
