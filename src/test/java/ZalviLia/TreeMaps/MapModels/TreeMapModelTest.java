/*
 * Checks that a TreeMapModel makes one node per list entry, in list order, labelled with the
 * entry's name and weighted by its size.
 */
package ZalviLia.TreeMaps.MapModels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import ZalviLia.TreeMaps.nodes.TreeNode;
import ZalviLia.tuples.Triple;

class TreeMapModelTest
{
    @Test
    void oneNodePerEntryInListOrder()
    {
        TreeNode [ ] nodes = new TreeMapModel(new Triple(List.of(new Triple("b.c", 3, 7), new Triple("a", 1, 0)), 3, 7)).getNodes();

        assertEquals(2, nodes.length);
        assertEquals("b.c", nodes[0].label);
        // The integer size 3 becomes the double weight 3.0.
        assertEquals(3.0, nodes[0].weight);
        assertEquals("a", nodes[1].label);
        assertEquals(1.0, nodes[1].weight);
    }
}
