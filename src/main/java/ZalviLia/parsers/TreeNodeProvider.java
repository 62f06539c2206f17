package ZalviLia.parsers;

import ZalviLia.TreeMaps.nodes.TreeNode;

import java.awt.geom.Rectangle2D;

/**
 * Decouples the visualization effort from file parsing effort.
 * 
 */
public interface TreeNodeProvider {
	/**
	 * BugTreeBuilder implements this but throws UnsupportedOperationException from all three
	 * methods.
	 */
	public void setName(String newName);
	
	public void layout(TreeNodeProvider tnp, Rectangle2D.Double bounds);
	
	public TreeNode [] getNodes();
}
