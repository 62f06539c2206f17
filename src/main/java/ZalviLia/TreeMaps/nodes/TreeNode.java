/*
 * A labelled, weighted node whose bounds rectangle is filled in by a layout; every constructor
 * ends in the two-argument one, so bounds is never null after construction.
 */
package ZalviLia.TreeMaps.nodes;

import java.awt.geom.Rectangle2D;

/**
 * TreeNode
 * 
 */
public final class TreeNode 
{    
	public String       label          =  "" ; 
    public double       weight         = 0.0 ; 
    public Rectangle2D.Double  bounds         = null; 
    
    public TreeNode()
    {
        // The default weight is 1.
        this("", 1);
    }; 
    
    /**
     * The int argument is ignored.
     */
    public TreeNode(double weight, int dummy)
    {
        this("", weight);
    }
    
    public TreeNode(String label, double weight)
    {
        this.label   = label;
        this.weight  = weight;  

        bounds = new Rectangle2D.Double();    
    };   
} 
/*********************************************************************************************/
