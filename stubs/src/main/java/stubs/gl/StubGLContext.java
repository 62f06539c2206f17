package stubs.gl;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawable;
import javax.media.opengl.GLException;

import com.sun.opengl.impl.GLContextImpl;

/**
 * Stand-in for JOGL's native OpenGL context (com.sun.opengl.impl.x11.X11OnscreenGLContext).
 * GLContextImpl keeps JOGL's locking, current-context and extension bookkeeping; this class only
 * says when the context is current and hands out a {@link StubGL} in place of JOGL's native
 * GLImpl, so no native library and no proc address table is ever loaded.
 */
final class StubGLContext extends GLContextImpl {

    private final StubGLDrawable drawable;

    private boolean created = false;

    StubGLContext(final StubGLDrawable drawable, final GLContext shareWith) {
        super(shareWith);
        this.drawable = drawable;
    }

    /**
     * Called by GLContextImpl's constructor, before this class's fields are set.
     */
    @Override
    protected GL createGL() {
        return StubGL.create(this);
    }

    /**
     * Like a native context, it can be made current only on a realized drawable (a displayed
     * component). The first success after creation or destruction answers CONTEXT_CURRENT_NEW,
     * which makes GLCanvas run its listeners' init.
     */
    @Override
    protected int makeCurrentImpl() {
        if (!drawable.isRealized()) {
            return CONTEXT_NOT_CURRENT;
        }
        if (!created) {
            created = true;
            return CONTEXT_CURRENT_NEW;
        }
        return CONTEXT_CURRENT;
    }

    @Override
    protected void releaseImpl() {
    }

    @Override
    protected void destroyImpl() {
        created = false;
    }

    @Override
    public boolean isCreated() {
        return created;
    }

    @Override
    public GLDrawable getGLDrawable() {
        return drawable;
    }

    @Override
    public void copy(final GLContext source, final int mask) {
        throw new GLException("Copying context state is not supported without an OpenGL renderer");
    }

    @Override
    public Object getPlatformGLExtensions() {
        return null;
    }

    @Override
    public void bindPbufferToTexture() {
        throw new GLException("No pbuffers without an OpenGL renderer");
    }

    @Override
    public void releasePbufferFromTexture() {
        throw new GLException("No pbuffers without an OpenGL renderer");
    }

    @Override
    public ByteBuffer glAllocateMemoryNV(final int size, final float readFrequency, final float writeFrequency, final float priority) {
        return null;
    }

    @Override
    protected String mapToRealGLFunctionName(final String name) {
        return name;
    }

    @Override
    protected String mapToRealGLExtensionName(final String name) {
        return name;
    }

    /**
     * No window-system (GLX) extensions; the GL ones come from {@link StubGL#glGetString}.
     */
    @Override
    public String getPlatformExtensionsString() {
        return "";
    }

    @Override
    public boolean offscreenImageNeedsVerticalFlip() {
        return false;
    }

    @Override
    public int getOffscreenContextPixelDataType() {
        throw new GLException("Not an offscreen context");
    }
}
