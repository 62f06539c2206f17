package ZalviLia.parsers;

import ZalviLia.TreeMaps.nodes.TreeNode;

import java.awt.geom.Rectangle2D;

/**
 * Decouples the visualization effort from file parsing effort.
 * 
 */
public interface TreeNodeProvider {
	/**
	 * Told by a sound, as its listener, that the sample of that name stopped. BugTreeBuilder
	 * implements this but throws UnsupportedOperationException from all three methods.
	 */
	public void sampleStopped(String sampleName);
	
	public void layout(TreeNodeProvider tnp, Rectangle2D.Double bounds);
	
	public TreeNode [] getNodes();
}
