package stubs.gl;

import java.awt.Component;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawable;

/**
 * Stand-in for JOGL's onscreen drawable (com.sun.opengl.impl.x11.X11OnscreenGLDrawable): the
 * surface of an AWT component, as large as the component. Swapping buffers shows nothing.
 */
final class StubGLDrawable implements GLDrawable {

    private final Component component;

    private final GLCapabilities capabilities;

    private volatile boolean realized = false;

    StubGLDrawable(final Component component, final GLCapabilities capabilities) {
        this.component = component;
        this.capabilities = capabilities;
    }

    @Override
    public GLContext createContext(final GLContext shareWith) {
        return new StubGLContext(this, shareWith);
    }

    /**
     * GLCanvas realizes its drawable in addNotify and unrealizes it in removeNotify.
     */
    @Override
    public void setRealized(final boolean realized) {
        this.realized = realized;
    }

    boolean isRealized() {
        return realized;
    }

    /**
     * The size follows the component, as an onscreen drawable's does.
     */
    @Override
    public void setSize(final int width, final int height) {
    }

    @Override
    public int getWidth() {
        return component.getWidth();
    }

    @Override
    public int getHeight() {
        return component.getHeight();
    }

    @Override
    public void swapBuffers() {
    }

    @Override
    public GLCapabilities getChosenGLCapabilities() {
        return (GLCapabilities) capabilities.clone();
    }
}
