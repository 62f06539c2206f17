package ZalviLia.effects;

import com.sun.opengl.util.BufferUtil;

import java.nio.IntBuffer;

import javax.media.opengl.GL;

/**
 * This class contains data and methods to manage render to texture operations.
 * 
 */
public final class RenderTarget {
	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Member Attributes
	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/** the framebuffer object used as the render to texture base */
	final IntBuffer framebufferId = (IntBuffer) BufferUtil.newIntBuffer(1).put(new int[] { 0 }).rewind();

	/** the texture object identifier */
	final IntBuffer textureId = (IntBuffer) BufferUtil.newIntBuffer(1).put(new int[] { 0 }).rewind();

	/** the renderbuffer object identifier used as the color component */
	final IntBuffer renderbufferId = (IntBuffer) BufferUtil.newIntBuffer(1).put(new int[] { 0 }).rewind();

	/** the width of the render target's viewable area */
	int width = 0;

	/** the height of the render target's viewable area */
	int height = 0;

	/** flag used to determine if the render target is in dirty mode or not */
	boolean dirty = false;

	/** the internal render to texture texture format */
	int internalFormat = 0;

	/** the format of the render to texture texture */
	int format = 0;

	/** flag used to determine if the render target is ready to use or not */
	boolean ready = false;

	/** flag used to determine if the render target was released or not */
	boolean released = false;

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Constructors and Destructor
	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new render target with the default texture formats.
	 */
	public RenderTarget() {
		this.dirty = false;
		// The texture defaults to 8 bits per RGBA channel.
		this.internalFormat = GL.GL_RGBA8;
		this.format = GL.GL_RGBA;
		this.ready = false;
		this.released = false;
	} // End RenderTarget

	// ----------------------------------------------------------------------------------------------------------------------------------------------------
	// Public Methods
	// ----------------------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Binds framebuffer's datastore to the OpenGL running context as a texture so it can be rendered in a scene.
	 * 
	 * @param gl
	 *            the OpenGL object used to bind the render target
	 */
	public final void bind(GL gl) {
		// Only the texture is bound, not the framebuffer, so this prepares drawing with the
		// target's contents rather than rendering into it. get(0) reads the id regardless of the
		// buffer's position.
		gl.glBindTexture(GL.GL_TEXTURE_2D, this.textureId.get(0));
	} // End bind

	/**
	 * Deletes the framebuffer and the texture of this render target.
	 * 
	 * @param gl
	 *            the OpenGL object used to delete the render target
	 */
	public final void delete(GL gl) {
		// This uses the EXT framebuffer extension and needs the target's GL context current.
		// OpenGL ignores an id that is still 0.
		gl.glDeleteFramebuffersEXT(1, this.framebufferId);
		gl.glDeleteTextures(1, this.textureId);
	} // End delete
}
