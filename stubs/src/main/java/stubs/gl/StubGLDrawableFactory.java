package stubs.gl;

import java.awt.Component;

import javax.media.opengl.AbstractGraphicsConfiguration;
import javax.media.opengl.AbstractGraphicsDevice;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLCapabilitiesChooser;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawable;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLException;
import javax.media.opengl.GLPbuffer;

/**
 * Stand-in for JOGL's native drawable factory (com.sun.opengl.impl.x11.X11GLDrawableFactory and
 * its kin), for machines without JOGL's native libraries or a GPU. JOGL picks it up through its
 * own system property: {@code -Dopengl.factory.class.name=stubs.gl.StubGLDrawableFactory}.
 * GLCanvas then gets a {@link StubGLDrawable} over its AWT component, whose context's GL draws
 * nothing, while JOGL's Java code (GLCanvas, GLU, GLUT, TextureIO, TextRenderer, Screenshot) runs
 * as it is.
 */
public final class StubGLDrawableFactory extends GLDrawableFactory {

    /**
     * Returns null, so GLCanvas keeps the component's default AWT graphics configuration.
     */
    @Override
    public AbstractGraphicsConfiguration chooseGraphicsConfiguration(final GLCapabilities capabilities, final GLCapabilitiesChooser chooser, final AbstractGraphicsDevice device) {
        return null;
    }

    @Override
    public GLDrawable getGLDrawable(final Object target, final GLCapabilities capabilities, final GLCapabilitiesChooser chooser) {
        if (!(target instanceof Component)) {
            throw new IllegalArgumentException("GLDrawables are made only for AWT components, not " + target);
        }
        return new StubGLDrawable((Component) target, capabilities == null ? new GLCapabilities() : (GLCapabilities) capabilities.clone());
    }

    @Override
    public boolean canCreateGLPbuffer() {
        return false;
    }

    @Override
    public GLPbuffer createGLPbuffer(final GLCapabilities capabilities, final GLCapabilitiesChooser chooser, final int width, final int height, final GLContext shareWith) {
        throw new GLException("No pbuffers without an OpenGL renderer");
    }

    @Override
    public GLContext createExternalGLContext() {
        throw new GLException("No external OpenGL contexts without an OpenGL renderer");
    }

    @Override
    public boolean canCreateExternalGLDrawable() {
        return false;
    }

    @Override
    public GLDrawable createExternalGLDrawable() {
        throw new GLException("No external OpenGL drawables without an OpenGL renderer");
    }
}
