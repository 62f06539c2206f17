package ZalviLia.TreeMaps.layouts;

/***************************************************************************************************/
/**
 * Ordered treemap: a pivot node P splits the nodes into L1 (before P), L2 and L3 (after P). Along
 * the longer side, R1 takes L1; then P sits on top of R2, which takes L2; R3 takes L3 at the end.
 * L2 is the run after P that makes P's rectangle closest to a square. L1, L2 and L3 are laid out
 * the same way in turn. The subclasses differ only in how they choose the pivot.
 */
abstract class PivotLayout extends OrderedLayout
{
    /** The index of the pivot among the nodes from .. to - 1 (at least two). */
    abstract int pivot(int from, int to);
    /******************************************************************/
    @Override
    final void layout(int from, int to, double x, double y, double w, double h)
    {
        if (to - from == 1) { nodes[from].bounds.setRect(x, y, w, h); return; }

        // u runs along the longer side and v across it; a tall rectangle is worked on transposed.
        boolean t = h > w;
        double u = t ? y : x, v = t ? x : y, len = t ? h : w, dep = t ? w : h;
        int p = pivot(from, to), q = p + 1;
        double total = sum(from, to), d1 = len * sum(from, p) / total;

        place(from, p, u, v, d1, dep, t);
        u += d1; len -= d1;

        // acc is the weight of P and L2 = p + 1 .. q - 1.
        double rest = sum(p, to), pw = nodes[p].weight, acc = pw;

        while (q < to && aspect(len * (acc + nodes[q].weight) / rest, dep * pw / (acc + nodes[q].weight)) < aspect(len * acc / rest, dep * pw / acc))
            acc += nodes[q++].weight;

        double bw = len * acc / rest, ph = dep * pw / acc;

        place(p, p + 1, u, v, bw, ph, t);
        place(p + 1, q, u, v + ph, bw, dep - ph, t);
        place(q, to, u + bw, v, len - bw, dep, t);
    }
    /******************************************************************/
    /** Lays out the nodes from .. to - 1, if any, in a rectangle given in u, v (see layout). */
    private void place(int from, int to, double u, double v, double du, double dv, boolean transposed)
    {
        if (from < to)
        {
            if (transposed) layout(from, to, v, u, dv, du); else layout(from, to, u, v, du, dv);
        }
    }
    /******************************************************************/
    private static double aspect(double w, double h)
    {
        return Math.max(w / h, h / w);
    }
    /******************************************************************/
}
/***************************************************************************************************/
