/*
 * Provides a render surface that does nothing: a plain AWT canvas whose render, key and mouse
 * callbacks all have empty bodies, so screenshots, stopping, running and input events have no
 * effect.
 */
package ZalviLia.display;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Empty renderer used when no real renderer is selected: it draws and handles nothing.
 */
final class FallbackRenderer extends Canvas implements RenderSurface {

    /**
     * Fixed serial version for the Serializable Canvas; changing it breaks reading earlier
     * serialized forms.
     */
    public static final long serialVersionUID = 111222333444555668L;

    @Override
    public final void takeScreenshot() {}
    @Override
    public final void stop() {}
    /**
     * Returns at once, so a thread started on this renderer ends immediately.
     */
    @Override
    public final void run() {}
    @Override
    public final void keyPressed(KeyEvent e) {}
    @Override
    public final void keyReleased(KeyEvent e) {}
    @Override
    public final void keyTyped(KeyEvent e) {}
    @Override
    public final void mouseClicked(MouseEvent e) {}
    @Override
    public final void mouseEntered(MouseEvent e) {}
    @Override
    public final void mouseExited(MouseEvent e) {}
    @Override
    public final void mousePressed(MouseEvent e) {}
    @Override
    public final void mouseReleased(MouseEvent e) {}
    @Override
    public final void mouseDragged(MouseEvent e) {}
    @Override
    public final void mouseMoved(MouseEvent e) {}
    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {}
}
