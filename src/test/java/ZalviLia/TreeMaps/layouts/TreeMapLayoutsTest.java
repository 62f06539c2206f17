/*
 * Tests the treemap layouts on shared weight sets. The parameterized test lays a model out in a
 * wide and a tall rectangle. It then checks that each node keeps its label and order, gets an area
 * proportional to its weight, stays inside the bounds and overlaps no earlier node. The second
 * test calls pivot directly on the three pivot layouts.
 */
package ZalviLia.TreeMaps.layouts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import ZalviLia.TreeMaps.MapModels.TreeMapModel;
import ZalviLia.TreeMaps.nodes.TreeNode;
import ZalviLia.parsers.TreeNodeProvider;
import ZalviLia.tuples.Triple;

class TreeMapLayoutsTest
{
    /** One node, equal weights, odd counts with the heaviest last and in the middle. */
    private static final int [ ][ ] WEIGHTS = {{5}, {2, 2, 2, 2}, {1, 6, 2, 3, 9}, {3, 1, 4, 1, 5, 9, 2, 6, 5, 3, 5}};

    static Stream<TreeNodeProvider> layouts()
    {
        return Stream.of(new BinaryTreeLayout(), new PivotByMiddleLayout(), new PivotBySizeLayout(), new PivotBySplitSizeLayout(),
                         new SliceAndDiceLayout(), new SquarifiedLayout(), new StripLayout());
    }

    @ParameterizedTest
    @MethodSource("layouts")
    void tilesTheBoundsInProportionToTheWeights(TreeNodeProvider layout)
    {
        // a wide and a tall rectangle, so each layout cuts along both axes
        for (Rectangle2D.Double b : new Rectangle2D.Double[] {new Rectangle2D.Double(10, 20, 300, 120), new Rectangle2D.Double(-5, 7, 90, 400)})
            for (int [ ] w : WEIGHTS)
            {
                ArrayList<Triple> entries = new ArrayList<>();
                // The area tolerance scales with the bounds, so it stays relative: for 300 by 120
                // it is 1e-9 times 36000, or 3.6e-5.
                double total = 0, eps = 1e-9 * b.width * b.height;

                for (int i = 0; i < w.length; i++) { entries.add(new Triple("n" + i, w[i], 0)); total += w[i]; }

                TreeMapModel model = new TreeMapModel(new Triple(entries, 0, 0));
                TreeNode [ ] nodes = model.getNodes();

                layout.layout(model, b);
                // The layout keeps the provider's own array, so the bounds checked below are read
                // from the model's nodes.
                assertSame(nodes, layout.getNodes());

                for (int i = 0; i < w.length; i++)
                {
                    Rectangle2D.Double r = nodes[i].bounds;

                    assertEquals("n" + i, nodes[i].label);
                    // For weights 1, 6, 2, 3, 9 (total 21) in 300 by 120, node 4 must cover 36000
                    // times 9 / 21, about 15428.57.
                    assertEquals(b.width * b.height * w[i] / total, r.width * r.height, eps);
                    assertTrue(r.x >= b.x - 1e-9 && r.y >= b.y - 1e-9 && r.getMaxX() <= b.getMaxX() + 1e-9 && r.getMaxY() <= b.getMaxY() + 1e-9, r + " outside " + b);

                    for (int j = 0; j < i; j++)
                    {
                        Rectangle2D.Double s = nodes[j].bounds;

                        // Two rectangles count as overlapping only if their intersection is over
                        // 1e-9 both wide and tall, so shared edges pass.
                        assertFalse(Math.min(r.getMaxX(), s.getMaxX()) - Math.max(r.x, s.x) > 1e-9
                                 && Math.min(r.getMaxY(), s.getMaxY()) - Math.max(r.y, s.y) > 1e-9, r + " overlaps " + s);
                    }
                }
            }
    }

    @Test
    void pivotsAreTheMiddleTheHeaviestAndTheBalancingNode()
    {
        TreeNode [ ] nodes = new TreeNode[5];
        int [ ] w = WEIGHTS[2];

        for (int i = 0; i < w.length; i++) nodes[i] = new TreeNode("n" + i, w[i]);

        PivotLayout [ ] pivots = {new PivotByMiddleLayout(), new PivotBySizeLayout(), new PivotBySplitSizeLayout()};
        // Middle gives 0 + 5 / 2 = 2. The heaviest node, weight 9, is at index 4. For split size,
        // the imbalance falls 20, 13, 5, 0 and would then rise to 12, so the scan stops at index
        // 3.
        int [ ] expected = {2, 4, 3};   // before node 3: 1 + 6 + 2 = 9, after it: 9

        for (int k = 0; k < pivots.length; k++)
        {
            // pivot reads this package-private array, so it is set by hand because no layout call
            // fills it.
            pivots[k].nodes = nodes;
            assertEquals(expected[k], pivots[k].pivot(0, nodes.length), pivots[k].getClass().getSimpleName());
        }
    }
}
