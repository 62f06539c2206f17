/*
 * Lays out weighted tree nodes as a squarified treemap inside a given rectangle and writes each
 * node's rectangle into its bounds field. The layout first scales the rectangle so that its area
 * equals the sum of the weights. It then fills that space top to bottom with full-width rows,
 * growing each row while the mean aspect ratio of its cells improves, and it can also merge the
 * following row into the current one. At the end the cells are scaled back and shifted to the
 * caller's origin. The helpers share the nodes field and rewrite node bounds as they go, so the
 * order in which they are called matters.
 */
package ZalviLia.TreeMaps.layouts;

import java.awt.geom.Rectangle2D;

import ZalviLia.TreeMaps.nodes.TreeNode;
import ZalviLia.parsers.TreeNodeProvider;

/***************************************************************************************************/
public final class SquarifiedLayout implements TreeNodeProvider
{    

    /**
     * Nodes of the current or last layout; placeRow and rowMeanRatio read and write their bounds
     * through this field.
     */
    private TreeNode   [ ] nodes           = null;
    private Rectangle2D.Double  bounds          = null;
    /**
     * When true, each row is also tried merged with the following row, and the merge is kept if it
     * lowers the mean aspect ratio.
     */
    private boolean       optimize        = true ;
    
    @Override    
	public final void layout(TreeNodeProvider provider, Rectangle2D.Double  bounds)
    {
        // The bounds of these node objects are overwritten in place, so the provider sees the
        // result.
        nodes         = provider.getNodes();
        this.bounds   = bounds;
        
        TreeNode node ;
        
        // The weights must sum to a positive value, or the scale factor below is not finite.
        double sum = 0.0;               

        for (int i = 0; i < nodes.length; i++)
            sum += (node = nodes[i]).weight;
        
	    // calculate scale factor, and reset scale for the 
	    // following calculations (keep values of the bounds)        
	    double  factor = Math.sqrt( (this.bounds.width * this.bounds.height) / sum );

	    // Work on a copy so the caller's rectangle keeps its values for the final offset. Example:
	    // 100x50 bounds with weights 2 and 3 give factor sqrt(5000/5) ≈ 31.62 and a scaled width
	    // of about 3.162, whose area equals the weight sum of 5.
	    Rectangle2D.Double r = new Rectangle2D.Double( this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);

	    r.x        /= factor;
	    r.y        /= factor;
	    r.width    /= factor;
	    r.height   /= factor;

	    double dy     = 0.0;

        for (int i = 0 , j; i < nodes.length; i+= j)
        {
            j = rowLength(r, i);

            // try merging the following row into this one if that improves the aspect ratios
            if (optimize && i + j < nodes.length)
            {                  
                int k;

                // The next row is sized on its own first, so nodes i..i+j+k-1 now hold two
                // separate rows and this ratio measures them unmerged.
                double separateRatio = rowMeanRatio(i, j + ( k = rowLength(r, i + j)));

                placeRow(r, i, j + k);

                // The merged placement is kept only if it is strictly better; otherwise row i is
                // placed again alone so that its bounds are correct.
                if (rowMeanRatio(i, j + k) < separateRatio) j += k; else placeRow(r, i, j);
            }      

            // placeRow puts every row at y = 0, so each cell is moved down by the total height of
            // the rows above it.
            for (int ii = i; ii < i + j; ii++)
                (node = nodes[ii]).bounds.y += dy;

            // All cells in a row share one height, which placeRow computes as dy, so the first
            // node's height is the row height.
            double height = (node = nodes[i]).bounds.height; dy += height; r.y += height; r.height -= height;
        }

        // scale back
        Rectangle2D.Double rect;
        // Undo the scaling and add the caller's origin, because placement worked at
        // origin-relative, area-equals-weight scale.
        for (int i = 0; i < nodes.length; i++)
        {  
            rect = (node = nodes[i]).bounds;

            rect.x      *= factor;
            rect.y      *= factor;
            rect.width  *= factor;
            rect.height *= factor;
	        	        
	        rect.x += bounds.x;	         
            rect.y += bounds.y;
	        
	        node.bounds = rect;	         
        }
    }
    /******************************************************************/
    /** The nodes of the last layout, their bounds set. */
    @Override public TreeNode [ ] getNodes() { return nodes; }
    /** Not supported: a layout plays no sound. */
    @Override public void sampleStopped(String sampleName) { throw new UnsupportedOperationException(); }
    /******************************************************************/    
    // grows the row as long as its average aspect ratio improves
    private int rowLength(Rectangle2D.Double r, int rowStart)
    {
        // Starting from MAX_VALUE means the first one-node row always counts as an improvement.
        int size = 0;
        double newAspectRatio = Double.MAX_VALUE, oldAspectRatio;

        do
        {                
            oldAspectRatio = newAspectRatio;
            placeRow(r, rowStart, ++size);
        }
        while ((newAspectRatio = rowMeanRatio(rowStart, size)) < oldAspectRatio && rowStart + size < nodes.length);

        // The last node added made the ratio worse, so drop it and place the shorter row again so
        // the node bounds match the row that is returned.
        if (newAspectRatio >= oldAspectRatio)
        {
            placeRow(r, rowStart, --size);

            rowMeanRatio(rowStart, size);
        }

        return size;
    }
    /******************************************************************/           
    private double placeRow(Rectangle2D.Double r, int rowStart, int rowLength)
    {
        double sum = 0.0;        

        for (int j = 0; j < rowLength; j++)
            sum += (nodes[j + rowStart]).weight; 

        // The row spans the full width, so its height is the total weight divided by the width,
        // and each cell's width is its weight divided by that height. This makes each cell's area
        // equal to its weight. Example: width 3.162 with weights 2 and 3 gives a height of 1.581
        // and widths of 1.265 and 1.897.
        double dy = sum / r.width , dx = 0, node_dx;

        for (int j = 0; j < rowLength; j++)
        { 
            node_dx = (nodes[j + rowStart]).weight / dy;
            (nodes[j + rowStart]).bounds.setRect(dx, 0.0, node_dx , dy);
            dx += node_dx ;
        }  

        return dy;
    }         
    /******************************************************************/
    private double rowMeanRatio(int rowStart, int rowLength)
    {                
        // Each cell adds max(w/h, h/w), which is at least 1 and is exactly 1 for a square, so
        // lower means are better.
        double sum = 0.0, width;  

        for (int i = 0; i < rowLength; i++)
        {                
            sum += Math.max(
                           (width = (nodes[i + rowStart]).bounds.width) / 
                           (nodes[i + rowStart]).bounds.height, 
                           (nodes[i + rowStart]).bounds.height / width
        	              );
        } 

        return sum / rowLength;                           
    }
    /******************************************************************/       
} 
/***************************************************************************************************/
