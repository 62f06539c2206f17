/*
 * Joins two graph nodes with a weight and a colour derived from that weight, and offers static
 * helpers that other code uses. These build tuples, unbox short lists, turn enum constants into
 * camel-case names, convert fixed-point ints, and copy, load, create and draw images. Wherever an
 * image is missing or fails to load, the helpers use a small 40x40 placeholder marked with the
 * text "?!?".
 */
package ZalviLia.tuples;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import ZalviLia.graph.GraphNode;

/**
 * 
 * A weighted link between two graph nodes, together with a set of
 * tuple, enum and image utility functions.
 *
 */
public class Link 
{
	public GraphNode from           = null;
	public GraphNode to             = null;
	public Color     color          = null;
	public float     weight         = 1;
	
	/**
	 * Creates a pair of the given values.
	 */	
	public static Pair pair(Object f, Object s)
    {
		return new Pair(f, s);
    }
	
	/**
	 * Creates a triple of the given values.
	 */	
	public static Triple triple(Object f, Object s, Object t)
    {
		return new Triple(f, s, t);
    } 
	
	/**
	 * Creates a quad of the given values.
	 */	
	public static Quad quad(Object f, Object s, Object t, Object u)
    {
		return new Quad(f, s, t, u);
    }
	
	/**
	 * Copies a list of shorts into an array.
	 */
	public static short[] toShortArray(final List<Short> list)
	{
		// Each element is unboxed, so a null entry throws a NullPointerException.
		short[] sArray = new short[list.size()];
		
		for(int i = 0; i < list.size(); i++)
			sArray[i] = list.get(i);
		
		return sArray;
	}
	
	/**
	 * Turns an enum constant like SOME_NAME into SomeName.
	 */
	public static String enumToName(Enum<?> enu)
	{
		final StringBuilder sb = new StringBuilder("");
		
		// Splitting on runs of underscores turns SOME_NAME into "Some" and "Name", giving
		// "SomeName". A leading underscore yields an empty first word, and charAt(0) then throws.
		String[] words = enu.toString().split("_+");
		
		for(int i = 0; i < words.length; i++ )
			sb.append( Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1).toLowerCase());		
		
		return sb.toString();	
	}
	
	/*
	 * fixed point to float conversion
	 */
	public static float fromFixed(int x)
    {
		// Adding 2^32 and masking keeps the low 32 bits, so x is read as unsigned before dividing
		// by 32768. Example: 65536 gives 2.0 and -32768 gives 131071.0.
		return (float)((4294967296L + x)  & 0xFFFFFFFFL ) / 32768;
    }
	
	/** Returns a copy of the given image. */
    public static BufferedImage copyImage(BufferedImage img)
    {  
    	if ( img == null )
    	{
    		// If images are missing create our own   		    		
    		final BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
    		
    		final Graphics2D g = image.createGraphics();
    		
    		g.setColor(Color.CYAN);
    		g.fillRect(0, 0,40, 40);
    		
    		g.setColor(Color.BLACK);
    		g.drawString("?!?", 12, 25);
    		
    		g.dispose();
    		
    		return image;    		
    	}
    	
        // The transparency constants 1, 2 and 3 (opaque, bitmask, translucent) are used as image
        // types, which give TYPE_INT_RGB, TYPE_INT_ARGB and TYPE_INT_ARGB_PRE.
        int transparency = img.getColorModel().getTransparency();
        
        final BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(), transparency);
        final Graphics2D g = copy.createGraphics();
        g.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);
        g.dispose();
        
        return copy;
    }
    
    /**
	 * Sets the rendering quality.
	 */
	public static void setQualityHints(final Graphics2D g) 
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}
    
	public static BufferedImage loadImage(final URL url)
	{
		try
		{
			// If no installed reader recognises the data, ImageIO.read returns null, and that null
			// is passed back unchanged; only an IOException leads to the placeholder.
			return ImageIO.read(url);
		}
		catch ( IOException ioException ) 
		{
					
		};
		
		return placeholderImage();
	}
    
	public static BufferedImage createFilledImage(int width, int height, int alpha)
    {
		// Non-positive sizes become 1, because a BufferedImage needs positive dimensions.
		if ( width   <= 0 ) width  = 1;
		if ( height  <= 0 ) height = 1;
		
        // A new ARGB image is translucent, so the copy is TYPE_INT_ARGB_PRE, which is backed by an
        // int buffer; this makes the DataBufferInt cast hold.
        BufferedImage image = copyImage(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));

        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();

        // Alpha outside 0..255 is treated as 0, which leaves every pixel fully transparent.
        if ( alpha < 0   || alpha > 255 ) alpha = 0;

        if ( alpha > 0 )
        {
        	// Each pixel becomes black at the given opacity. Example: alpha 128 gives 0x80000000.
        	for (int p = pixels.length; --p >= 0; ) 
        		pixels[p] = (alpha << 24);
        }

        return image;
    }
	
	public static BufferedImage placeholderImage ()
    {  
    	BufferedImage image = new BufferedImage(40,40,BufferedImage.TYPE_INT_ARGB);
        Graphics2D    g     = image.createGraphics();
       	g.setColor(Color.WHITE);
     	g.fillRect(0, 0, 40, 40);
     	g.setColor(Color.RED);
     	g.drawString("?!?", 12, 25);
     	g.dispose();

     	return image;
    }
	
	public static void drawImageOrPlaceholder(final Graphics2D gr2d, final BufferedImage image, 
							int x, int y, int width, int height)
	{
		
		// The placeholder is always 40x40 at x,y, whatever width and height were passed, and it
		// leaves the graphics colour set to red.
		if ( image == null )
		{			
			// If images are missing draw a placeholder   
     	    gr2d.setColor(Color.WHITE);
     		gr2d.fillRect(x, y,40, 40);
     		
     		gr2d.setColor(Color.RED);
    		gr2d.drawString("?!?", 12 + x, 25 + y);
    		   		    
			return;
		}
		 
		gr2d.drawImage(image, x, y, width, height, null);
	}
	
	public Link(final GraphNode from, final GraphNode to, float weight) 
	{
		this.from   = from;
		this.to     = to;		
		this.weight = weight;
		
		// Weight 0 gives pure blue and weight 1 gives pure red, and 0.5 gives (127,0,127). A
		// weight outside 0..1 makes the Color constructor throw IllegalArgumentException.
		this.color  = new Color((int)(weight*255), 0, (int)((1 - weight)*255));
	}
}
