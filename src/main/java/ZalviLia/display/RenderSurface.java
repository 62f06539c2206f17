package ZalviLia.display;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Generic rendering panel interface.
 */
public interface RenderSurface
    extends KeyListener,
            MouseListener,
            MouseMotionListener,
            MouseWheelListener,
            Serializable,
            Runnable
{
    long serialVersionUID = 111222333444555667L;

    /**
     * Sizes of the overlay font, by screen resolution. Interface fields are static and final, but
     * the array's contents can still be changed.
     */
    int[] fontSizes = {
            9,
            10,
            11,
            12,
            14 };

    // constants for double to string conversion
    DecimalFormat decimalFormat = new DecimalFormat("0.##");

    /**
     * Asks for a screenshot of the rendered scene.
     */
    void takeScreenshot();

    /**
     * Called from VisualizationFrame.windowClosing.
     */
    void stop();

}
