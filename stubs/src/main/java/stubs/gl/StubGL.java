package stubs.gl;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.nio.IntBuffer;

import javax.media.opengl.GL;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.StubMethod;
import net.bytebuddy.matcher.ElementMatchers;

/**
 * Stand-in for JOGL's native GL pipeline (com.sun.opengl.impl.GLImpl) on a machine with no GPU:
 * it draws nothing. The methods here give the few answers that callers need in order to run: an
 * OpenGL 2.1 identity with its extension list, fresh object names, successful shader and
 * framebuffer status, the drawable's size as viewport and the implementation limits. Every other
 * GL method is generated at run time by Byte Buddy and returns 0, false or null (GL has too many
 * methods for java.lang.reflect.Proxy).
 */
abstract class StubGL implements GL {

    private static final String EXTENSIONS = "GL_ARB_fragment_shader GL_ARB_shader_objects GL_ARB_shading_language_100 GL_ARB_texture_non_power_of_two GL_ARB_texture_rectangle GL_ARB_vertex_buffer_object GL_ARB_vertex_shader GL_EXT_abgr GL_EXT_framebuffer_object GL_SGIS_generate_mipmap";

    private static final Constructor<? extends StubGL> CONSTRUCTOR;

    static {
        try {
            CONSTRUCTOR = new ByteBuddy()
                    .subclass(StubGL.class)
                    .method(ElementMatchers.isAbstract())
                    .intercept(StubMethod.INSTANCE)
                    .make()
                    .load(StubGL.class.getClassLoader(), ClassLoadingStrategy.UsingLookup.of(MethodHandles.lookup()))
                    .getLoaded()
                    .getDeclaredConstructor(StubGLContext.class);
        } catch (final NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final StubGLContext context;

    /** The last object name handed out; names of all kinds share one sequence. */
    private int lastName = 0;

    StubGL(final StubGLContext context) {
        this.context = context;
    }

    static GL create(final StubGLContext context) {
        try {
            return CONSTRUCTOR.newInstance(context);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String glGetString(final int name) {
        switch (name) {
            case GL_VENDOR:
                return "stubs.gl";
            case GL_RENDERER:
                return "No-op renderer";
            case GL_VERSION:
                // JOGL reads major and minor from the first two dot-separated numbers.
                return "2.1.0 stubs.gl";
            case GL_SHADING_LANGUAGE_VERSION:
                return "1.20";
            case GL_EXTENSIONS:
                return EXTENSIONS;
            default:
                return null;
        }
    }

    /**
     * Asks JOGL's own extension cache, which reads {@link #glGetString} and adds GL_VERSION_1_2 up
     * to GL_VERSION_2_1.
     */
    @Override
    public boolean isExtensionAvailable(final String extension) {
        return context.isExtensionAvailable(extension);
    }

    @Override
    public int glGenLists(final int range) {
        if (range <= 0) {
            return 0;
        }
        final int first = lastName + 1;
        lastName += range;
        return first;
    }

    @Override
    public int glCreateShader(final int type) {
        return ++lastName;
    }

    @Override
    public int glCreateProgram() {
        return ++lastName;
    }

    @Override
    public void glGenTextures(final int n, final int[] names, final int offset) {
        for (int i = 0; i < n; i++) {
            names[offset + i] = ++lastName;
        }
    }

    @Override
    public void glGenTextures(final int n, final IntBuffer names) {
        putNames(n, names);
    }

    @Override
    public void glGenBuffers(final int n, final IntBuffer names) {
        putNames(n, names);
    }

    @Override
    public void glGenFramebuffersEXT(final int n, final IntBuffer names) {
        putNames(n, names);
    }

    /**
     * Writes from the buffer's position on without moving it, as GL does.
     */
    private void putNames(final int n, final IntBuffer names) {
        for (int i = 0; i < n; i++) {
            names.put(names.position() + i, ++lastName);
        }
    }

    @Override
    public void glGetShaderiv(final int shader, final int pname, final IntBuffer params) {
        params.put(params.position(), objectParameter(pname));
    }

    @Override
    public void glGetProgramiv(final int program, final int pname, final IntBuffer params) {
        params.put(params.position(), objectParameter(pname));
    }

    /**
     * Every shader compiles and every program links and validates, with an empty info log.
     */
    private static int objectParameter(final int pname) {
        return pname == GL_COMPILE_STATUS || pname == GL_LINK_STATUS || pname == GL_VALIDATE_STATUS ? GL_TRUE : 0;
    }

    @Override
    public int glCheckFramebufferStatusEXT(final int target) {
        return GL_FRAMEBUFFER_COMPLETE_EXT;
    }

    @Override
    public void glGetIntegerv(final int pname, final int[] params, final int offset) {
        final int[] values = integers(pname);
        System.arraycopy(values, 0, params, offset, values.length);
    }

    @Override
    public void glGetIntegerv(final int pname, final IntBuffer params) {
        final int[] values = integers(pname);
        for (int i = 0; i < values.length; i++) {
            params.put(params.position() + i, values[i]);
        }
    }

    /**
     * The viewport is the whole drawable; the limits are those of a modest OpenGL 2.1 card. Any
     * other state reads as 0.
     */
    private int[] integers(final int pname) {
        switch (pname) {
            case GL_VIEWPORT:
                return new int[] { 0, 0, context.getGLDrawable().getWidth(), context.getGLDrawable().getHeight() };
            case GL_MAX_TEXTURE_SIZE:
            case GL_MAX_RECTANGLE_TEXTURE_SIZE_ARB:
            case GL_MAX_RENDERBUFFER_SIZE_EXT:
                return new int[] { 4096 };
            case GL_MAX_3D_TEXTURE_SIZE:
                return new int[] { 512 };
            case GL_MAX_DRAW_BUFFERS:
            case GL_MAX_COLOR_ATTACHMENTS_EXT:
            case GL_MAX_TEXTURE_UNITS:
            case GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS:
                return new int[] { 4 };
            case GL_MAX_TEXTURE_COORDS:
                return new int[] { 8 };
            case GL_MAX_VERTEX_ATTRIBS:
            case GL_MAX_TEXTURE_IMAGE_UNITS:
                return new int[] { 16 };
            case GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
                return new int[] { 20 };
            case GL_MAX_VARYING_FLOATS:
                return new int[] { 32 };
            case GL_MAX_VERTEX_UNIFORM_COMPONENTS:
            case GL_MAX_FRAGMENT_UNIFORM_COMPONENTS:
                return new int[] { 512 };
            default:
                return new int[] { 0 };
        }
    }
}
