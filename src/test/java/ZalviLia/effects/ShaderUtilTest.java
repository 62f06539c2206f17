/*
 * Makes a GL context current once for the class, on a drawable the configured factory builds over
 * a plain AWT Canvas, and releases it after all tests. One test compiles a program whose second
 * fragment stage names a file that does not exist, and passes if nothing throws. The other checks
 * that a null image yields the very same default texture object.
 */
package ZalviLia.effects;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Canvas;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLDrawable;
import javax.media.opengl.GLDrawableFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ZalviLia.util.TextureCache;

/**
 * Shader and texture set-up on a current context of the stand-in renderer: a missing stage file
 * or image falls back instead of failing.
 */
class ShaderUtilTest {

	private static GLContext context;

	@BeforeAll
	static void makeContextCurrent() {
		final GLDrawable drawable = GLDrawableFactory.getFactory().getGLDrawable(new Canvas(), null, null);
		// The drawable must be realized before createContext.
		drawable.setRealized(true);
		context = drawable.createContext(null);
		context.makeCurrent();
	}

	@AfterAll
	static void release() {
		context.release();
	}

	@Test
	void effectWithoutItsStageFilesStillLinks() {
		final GL gl = context.getGL();
		// One program slot with two stages each, filled at index 0 as passed below.
		final int[][] vertexShaders = new int[1][2], fragmentShaders = new int[1][2];
		final int[] program = new int[1];
		ShaderUtil.compileProgram(gl, new String[] { "2D", "2D" }, new String[] { "Bump", "Missing" }, vertexShaders, fragmentShaders, program, 0, "");
		// There is no assertion: the test passes when neither call throws.
		ShaderUtil.deleteProgram(gl, vertexShaders, fragmentShaders, program, 0);
	}

	@Test
	void noImageGivesThePlaceholderTexture() {
		// assertSame checks identity, not equality.
		assertSame(TextureCache.getDefaultTexture(), TextureCache.createTextureFlushed(null, false));
	}
}
