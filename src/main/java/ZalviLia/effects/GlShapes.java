package ZalviLia.effects;

import com.sun.opengl.util.BufferUtil;
import com.sun.opengl.util.j2d.TextRenderer;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureCoords;
import com.sun.opengl.util.texture.TextureIO;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;

import javax.media.opengl.GL;

import ZalviLia.util.TextureCache;

/**
 * This class contains various functions to draw two dimensional shapes using OpenGL
 */
public final class GlShapes {
	// -----------------------------------------------------------------------------------
	// Member Attributes
	// -----------------------------------------------------------------------------------

	/** float buffer for OpenGL geometry operations */
	public static final FloatBuffer vertexBuffer;

	// -----------------------------------------------------------------------------------
	// Public Methods
	// -----------------------------------------------------------------------------------

	/**
	 * Draws a string to the screen using a {@code TextRenderer} object at the (x, y) location using the provided
	 * OpenGL object.
	 * 
	 * @param gl
	 *            the OpenGL object used to render the text
	 * @param height
	 *            the height of the window in which the text will be drawn
	 * @param renderer
	 *            the {@code TextRenderer} object used to draw the text
	 * @param text
	 *            the string to draw to the screen
	 * @param x
	 *            the x location of where to draw the text
	 * @param y
	 *            the y location of where to draw the text
	 */
	public static void drawText(GL gl, int height, TextRenderer renderer, String text, int x, int y) {
		// draws a placeholder image if renderer is null
		if (renderer == null) {
			// The renderer measures y from the bottom, so the text goes to height - y (height 600,
			// y 100 gives 500). The placeholder receives y unchanged.
			drawPlaceholder(gl, x, y);
		} else {
			// draw the string
			renderer.draw(text, x, height - y);
		}

	} // End drawText

	/**
	 * Draws a line to the screen from (x1, y1) to (x2, y2) with the given line width, alpha transparency, and color.
	 * 
	 * @param gl
	 *            the OpenGL object used to render the line
	 * @param x1
	 *            the first x-coordinate of the line
	 * @param y1
	 *            the first y-coordinate of the line
	 * @param x2
	 *            the second x-coordinate of the line
	 * @param y2
	 *            the second y-coordinate of the line
	 * @param lineWidth
	 *            the width of the drawn line
	 * @param alpha
	 *            the alpha transparency of the line
	 * @param color
	 *            the color of the drawn line
	 */
	public static void drawLine(GL gl, double x1, double y1, double x2, double y2, float lineWidth, float alpha,
			Color color) {
		// reject invalid input
		if (lineWidth <= 0) {
			// glLineWidth rejects widths of zero or less with GL_INVALID_VALUE, so such widths
			// become a hairline of 0.001.
			lineWidth = 0.001f;
		}
		// Alpha is kept within 0.0 to 1.0, the range of the other color components.
		if (alpha < 0.0f) {
			alpha = 0.0f;
		} else if (alpha > 1.0f) {
			alpha = 1.0f;
		}

		// initialize the RGB color values
		float red = alpha;
		float green = alpha;
		float blue = alpha;
		// Without a color, all three channels equal alpha, so alpha 0.5 gives a half-transparent
		// mid gray. A color's 0-255 components are scaled to 0.0-1.0, so 204 gives 0.8.
		if (color != null) {
			red = (float) color.getRed() / 255.0f;
			green = (float) color.getGreen() / 255.0f;
			blue = (float) color.getBlue() / 255.0f;
		}

		// This is non-premultiplied blending: the line's color is weighted by its own alpha over
		// what is already drawn.
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

		// Fragments with alpha 0 are discarded, so alpha 0 leaves the frame buffer untouched.
		gl.glEnable(GL.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL.GL_GREATER, 0.0F);

		// The width must be set before glBegin, because OpenGL rejects state changes between
		// glBegin and glEnd.
		gl.glLineWidth(lineWidth);
		gl.glBegin(GL.GL_LINES);
		gl.glColor4f(red, green, blue, alpha);
		gl.glVertex2d(x1, y1);
		gl.glVertex2d(x2, y2);
		gl.glEnd();

		// disable alpha and blending testing
		gl.glDisable(GL.GL_ALPHA_TEST);
		// Blending and alpha testing are switched off again so later drawing does not inherit
		// them. The blend and alpha functions stay set.
		gl.glDisable(GL.GL_BLEND);
	} // End drawLine

	/**
	 * Draws a filled rectangle from the origin with the given width and height, alpha transparency and color.
	 * 
	 * @param gl
	 *            the OpenGL object used to render the rectangle
	 * @param width
	 *            the rectangle's width
	 * @param height
	 *            the rectangle's height
	 * @param alpha
	 *            the alpha transparency of the rectangle
	 * @param color
	 *            the color of the rectangle
	 */
	public static void fillRect(GL gl, double width, double height, float alpha, Color color) {
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL.GL_GREATER, 0.0F);

		// reject invalid input
		if (alpha < 0.0f) {
			alpha = 0.0f;
		} else if (alpha > 1.0f) {
			alpha = 1.0f;
		}

		// initialize the RGB color values
		float red = alpha;
		float green = alpha;
		float blue = alpha;
		if (color != null) {
			red = (float) color.getRed() / 255.0f;
			green = (float) color.getGreen() / 255.0f;
			blue = (float) color.getBlue() / 255.0f;
		}

		// vertex coordinates for our quad
		vertexBuffer.put(
			new float[] {
				0, (float) (height + 0.0), (float) (width + 0.0), (float) (height + 0.0), (float) (width + 0.0), 0, 0, 0
			}).rewind();

		// set the color
		gl.glColor4f(red, green, blue, alpha);

		// map the vertex data into our glInterleavedArrays format and draw it
		gl.glInterleavedArrays(GL.GL_V2F, 0, vertexBuffer);
		// The shared buffer is rewound after each put because glInterleavedArrays reads from its
		// current position. V2F reads only the first 8 floats, as (0, height), (width, height),
		// (width, 0), (0, 0), and the rest are not used.
		gl.glDrawArrays(GL.GL_QUADS, 0, 4);

		gl.glDisable(GL.GL_ALPHA_TEST);
		gl.glDisable(GL.GL_BLEND);
	} // End fillRect

	/**
	 * Draws a filled rectangle from the origin with the given width and height, using the currently bound texture.
	 * 
	 * @param gl
	 *            the OpenGL object used to render the rectangle
	 * @param x
	 *            unused
	 * @param y
	 *            unused
	 * @param width
	 *            the rectangle's width
	 * @param height
	 *            the rectangle's height
	 */
	public static void fillGradientRect(GL gl, double x, double y, double width, double height) {
		// enable and set blending rules
		gl.glEnable(GL.GL_BLEND);
		// GL_ONE adds the source color unscaled, so colors and texels are expected to be
		// premultiplied by alpha. fillRect and drawLine use GL_SRC_ALPHA instead.
		gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);

		// enable and set alpha testing
		gl.glEnable(GL.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL.GL_GREATER, 0.0F);

		// texture and vertex coordinates for our quad
		vertexBuffer.put(
			new float[] {
				0, 0, 0, (float) (height + 0.0), 0, 1, 0, (float) (width + 0.0), (float) (height + 0.0), 0, 1, 1,
					(float) (width + 0.0), 0, 0, 0, 1, 0, 0, 0
			}).rewind();

		// T2F_V3F takes five floats per vertex (s, t, x, y, z), so four vertices fill all 20
		// floats of the shared buffer, and a longer array would throw BufferOverflowException. The
		// texture drawn is whichever one is already bound and enabled.
		gl.glInterleavedArrays(GL.GL_T2F_V3F, 0, vertexBuffer);

		// draw the geometry
		gl.glDrawArrays(GL.GL_QUADS, 0, 4);

		// disable alpha and blending testing
		gl.glDisable(GL.GL_ALPHA_TEST);
		gl.glDisable(GL.GL_BLEND);
	} // End fillGradientRect

	/**
	 * Draws a texture to the screen in the scene according to the bounds passed in from the caller.
	 * 
	 * @param gl
	 *            the OpenGL object used to render the texture
	 * @param texture
	 *            the texture to be drawn
	 * @param x
	 *            the texture's x position
	 * @param y
	 *            the texture's y position
	 * @param width
	 *            the width to which to scale the texture
	 * @param height
	 *            the height to which to scale the texture
	 */
	public static void drawTexture(GL gl, Texture texture, double x, double y, double width, double height) {
		// delegate the drawTextureQuad method to perform the rendering
		drawTextureQuad(gl, texture, x, y, width, height, 1.0F, null);
	} // End drawTexture

	/**
	 * Draws a texture to the screen in the scene according to the bounds passed in from the caller.
	 * 
	 * @param gl
	 *            the OpenGL object used to render the texture
	 * @param texture
	 *            the texture to be drawn
	 * @param x
	 *            the texture's x position
	 * @param y
	 *            the texture's y position
	 * @param width
	 *            the width to which to scale the texture
	 * @param height
	 *            the height to which to scale the texture
	 * @param alpha
	 *            the alpha transparency to apply to the texture
	 * @param color
	 *            the color to tint the texture with
	 */
	public static void drawTintedTexture(GL gl, Texture texture, double x, double y, double width, double height,
			float alpha, Color color) {
		// delegate the drawTextureQuad method to perform the rendering
		drawTextureQuad(gl, texture, x, y, width, height, alpha, color);
	} // End drawTintedTexture

	/**
	 * Draws a texture to the screen in the scene according to the bounds passed in from the caller, optionally taking
	 * into account various optional parameters that affect appearance, such as color tint and alpha transparency.
	 * 
	 * @param gl
	 *            the OpenGL object used to render the texture
	 * @param texture
	 *            the texture to be drawn
	 * @param x
	 *            the texture's x position
	 * @param y
	 *            the texture's y position
	 * @param width
	 *            the width to which to scale the texture
	 * @param height
	 *            the height to which to scale the texture
	 * @param alpha
	 *            the alpha transparency to apply to the texture
	 * @param color
	 *            the color to tint the texture with
	 */
	private static void drawTextureQuad(GL gl, Texture texture, double x, double y, double width, double height,
			float alpha, Color color) {
		// if a null texture was specified draw filler image
		if (texture == null) {
			// A missing texture is replaced by the 40 x 40 default texture at (x, y). Width,
			// height, alpha and color are ignored in that case.
			drawPlaceholder(gl, x, y);
		}
		// otherwise attempt to render to polygon
		else {
			// run basic bounds checking on alpha transparency
			if (alpha < 0) {
				alpha = 0;
			} else if (alpha > 1) {
				alpha = 1;
			}

			// initialize the RGB color values
			float red = alpha;
			// Without a color, the tint equals alpha in every channel. Under GL_MODULATE with the
			// GL_ONE blend, this fades a premultiplied texture evenly, so alpha 0.5 halves all
			// four channels.
			float green = alpha;
			float blue = alpha;
			if (color != null) {
				red = (float) color.getRed() / 255.0f;
				green = (float) color.getGreen() / 255.0f;
				blue = (float) color.getBlue() / 255.0f;
			}

			// get the coordinates to map the loaded image onto the polygon
			TextureCoords coords = texture.getImageTexCoords();
			// Image coordinates cover only the image part of the texture and account for images
			// stored flipped, so the quad shows exactly the loaded image.
			float left = coords.left();
			float top = coords.top();
			float right = coords.right();
			float bottom = coords.bottom();

			// enable and set blending rules
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);

			// enable and set alpha testing
			gl.glEnable(GL.GL_ALPHA_TEST);
			gl.glAlphaFunc(GL.GL_GREATER, 0.0F);

			// modulate the texture with the current color
			gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);

			// enable texturing and bind our texture
			texture.bind();
			// Binding and enabling both happen before the draw. Texturing stays on only until
			// texture.disable below.
			texture.enable();

			// texture and vertex coordinates for our quad
			vertexBuffer.put(
				new float[] {
					left, bottom, (float) x, (float) (y + height), 0, right, bottom, (float) (x + width),
					(float) (y + height), 0, right, top, (float) (x + width), (float) y, 0, left, top, (float) x,
					(float) y, 0
				}).rewind();

			// set the color
			gl.glColor4f(red, green, blue, alpha);

			// map the vertex data into our glInterleavedArrays format and draw it
			gl.glInterleavedArrays(GL.GL_T2F_V3F, 0, vertexBuffer);
			// The image's top row lands at y and its bottom row at y + height.
			gl.glDrawArrays(GL.GL_QUADS, 0, 4);

			// disable texturing
			texture.disable();

			// disable alpha and blending testing
			gl.glDisable(GL.GL_ALPHA_TEST);
			gl.glDisable(GL.GL_BLEND);
		}

	} // End drawTextureQuad

	/**
	 * Draws a filled rectangle of in the specified coordinate bounds, scaled and rotated by the specified amount, with
	 * the currently set material.
	 * 
	 * @param gl
	 *            the OpenGL object used to render the rectangle
	 * @param x
	 *            the rectangle's x position
	 * @param y
	 *            the rectangle's y position
	 * @param width
	 *            the width to which to scale the rectangle
	 * @param height
	 *            the height to which to scale the rectangle
	 * @param angle
	 *            the angle to rotate the rectangle by
	 * @param scaleX
	 *            the value to scale the rectangle by along the x-axis
	 * @param scaleY
	 *            the value to scale the rectangle by along the y-axis
	 */
	public static void drawRotatedRect(GL gl, double x, double y, double width, double height, double angle,
			double scaleX, double scaleY) {
		// enable and set blending rules
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);

		// enable and set alpha testing
		gl.glEnable(GL.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL.GL_GREATER, 0.0F);

		// scale our parameterized rectangle position to the correct space and translate to center
		gl.glPushMatrix();
		// Read bottom-up, these calls move the rectangle's center to the origin, rotate about z,
		// scale, then move it back, so rotation and scaling pivot on the center; x 10 with width
		// 20 puts the pivot at x 20. Scaling comes after rotation, so it stretches along screen
		// axes, not along the rectangle's own axes.
		gl.glTranslated(x + width / 2.0, y + height / 2.0, 0.0);
		gl.glScaled(scaleX, scaleY, 0.0);
		gl.glRotated(angle, 0.0, 0.0, 1.0);
		gl.glTranslated(-(x + width / 2.0), -(y + height / 2.0), 0.0);

		// vertex coordinates for our quad
		vertexBuffer.put(
			new float[] {
				(float) x, (float) (y + height), (float) (x + width), (float) (y + height), (float) (x + width),
				(float) y, (float) x, (float) y
			}).rewind();

		// draw the vertex data and render the geometry
		gl.glInterleavedArrays(GL.GL_V2F, 0, vertexBuffer);
		// No color or texture is set here, so the quad uses whatever color and texture state the
		// caller left current.
		gl.glDrawArrays(GL.GL_QUADS, 0, 4);

		// This pops the matrix pushed above, so the transform does not carry over into later
		// drawing.
		gl.glPopMatrix();

		// disable alpha and blending testing
		gl.glDisable(GL.GL_ALPHA_TEST);
		gl.glDisable(GL.GL_BLEND);
	} // End drawRotatedRect

	/**
	 * Draws a buffered image to the screen in the scene according to the bounds passed in from the caller.
	 * 
	 * @param gl
	 *            the OpenGL object used to render the image
	 * @param image
	 *            the image to be drawn
	 * @param x
	 *            the texture's x position
	 * @param y
	 *            the texture's y position
	 * @param rotationAngle
	 *            the angle to rotate the image by
	 * @param scaleX
	 *            the value to scale the image by along the x-axis
	 * @param scaleY
	 *            the value to scale the image by along the y-axis
	 * @param color
	 *            the color to tint the texture with
	 */
	public static void drawImage(GL gl, BufferedImage image, double x, double y, double rotationAngle, double scaleX,
			double scaleY, Color color) {
		// if a null image was specified draw filler image
		if (image == null) {
			// A missing image draws the placeholder, and nothing is uploaded.
			drawPlaceholder(gl, x, y);
		}
		// otherwise attempt to render the texture in the image
		else {
			// attemp to load the buffered image into an OpenGL texture
			Texture texture = TextureIO.newTexture(image, false);

			// fall back to a default image if none could be found
			if (texture == null) {
				drawPlaceholder(gl, x, y);
			}

			// otherwise draw the loaded image using OpenGL
			else {
				// Opacity is fixed at 0.6 whatever the caller passes, and without a color the tint
				// is a 0.6 gray.
				float alpha = 0.6F;

				// initialize the RGB color values
				float red = alpha;
				float green = alpha;
				float blue = alpha;
				if (color != null) {
					red = (float) color.getRed() / 255.0f;
					green = (float) color.getGreen() / 255.0f;
					blue = (float) color.getBlue() / 255.0f;
				}

				// get the coordinates to map the loaded image onto the polygon
				TextureCoords coords = texture.getImageTexCoords();
				float left = coords.left();
				float top = coords.top();
				float right = coords.right();
				float bottom = coords.bottom();

				// enable and set blending rules
				gl.glEnable(GL.GL_BLEND);
				gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);

				// enable and set alpha testing
				gl.glEnable(GL.GL_ALPHA_TEST);
				gl.glAlphaFunc(GL.GL_GREATER, 0.0F);

				// modulate the texture with the current color
				gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);

				// enable texturing and bind our texture
				texture.bind();
				texture.enable();

				// get the bounds of the image to draw
				int width = texture.getImageWidth();
				// A texture is created from the image on every call and disposed afterwards. The
				// quad takes the image's own pixel size, so only scaleX and scaleY change its
				// drawn size.
				int height = texture.getImageHeight();

				// scale our parameterized rectangle position to the correct space and translate to center
				gl.glPushMatrix();
				// This uses the same center pivot as drawRotatedRect, taken from the image's pixel
				// size, so a 64 x 32 image at (0, 0) pivots on (32, 16).
				gl.glTranslated(x + width / 2.0, y + height / 2.0, 0.0);
				gl.glScaled(scaleX, scaleY, 0.0);
				gl.glRotated(rotationAngle, 0.0, 0.0, 1.0);
				gl.glTranslated(-(x + width / 2.0), -(y + height / 2.0), 0.0);

				// texture and vertex coordinates for our quad
				vertexBuffer.put(
					new float[] {
						left, bottom, (float) x, (float) (y + height), 0, right, bottom, (float) (x + width),
						(float) (y + height), 0, right, top, (float) (x + width), (float) y, 0, left, top, (float) x,
						(float) y, 0
					}).rewind();

				// set the color
				gl.glColor4f(red, green, blue, 0.6F);

				// map the vertex data into our glInterleavedArrays format
				gl.glInterleavedArrays(GL.GL_T2F_V3F, 0, vertexBuffer);

				// draw the transformed image's vertices
				gl.glDrawArrays(GL.GL_QUADS, 0, 4);

				gl.glPopMatrix();
				// disable texturing
				texture.disable();

				// disable alpha and blending testing
				gl.glDisable(GL.GL_ALPHA_TEST);
				gl.glDisable(GL.GL_BLEND);
			}

			// clean up the loaded texture when we're finished with it
			texture.dispose();
		}
	} // End drawImage

	/**
	 * Draws a texture from a render target texture to the screen in the scene according to the bounds passed in from
	 * the caller.
	 * 
	 * @param gl
	 *            the OpenGL object used to render an image
	 * @param texture
	 *            the texture used to get information about the texture to draw
	 * @param target
	 *            the render target specifying the target texture
	 * @param x
	 *            the target's x position
	 * @param y
	 *            the target's y position
	 * @param width
	 *            the width to which to scale the texture
	 * @param height
	 *            the height to which to scale the texture
	 */
	public static void drawTextureFromTarget(GL gl, Texture texture, RenderTarget target, double x, double y,
			double width, double height) {
		// fall back to a default image if none could be found
		if (texture == null) {
			// x is not read, so both the placeholder and the quad start at x 0.
			drawPlaceholder(gl, 0, y);
		}

		// otherwise draw the loaded image using OpenGL
		else {
			// get the coordinates to map the loaded image onto the polygon
			TextureCoords coords = texture.getImageTexCoords();
			// The texture only supplies coordinates; the texels come from the target's texture
			// bound below.
			float left = coords.left();
			float bottom = coords.bottom();
			float right = coords.right();
			float top = coords.top();

			// enable and set blending rules
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);

			// enable and set alpha testing
			gl.glEnable(GL.GL_ALPHA_TEST);
			gl.glAlphaFunc(GL.GL_GREATER, 0.0F);

			// modulate the texture with the current color
			gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);

			// enable texturing and bind our texture
			target.bind(gl);
			// The target's texture is a raw id, not a Texture object, so GL_TEXTURE_2D is enabled
			// directly here and disabled after the draw.
			gl.glEnable(GL.GL_TEXTURE_2D);

			// texture and vertex coordinates for our quad
			vertexBuffer.put(
				new float[] {
					left, top, 0, (float) (y + height), 0, right, top, (float) (width + 0.0),
					(float) (y + height), 0, right, bottom, (float) (width + 0.0), (float) y, 0, left,
					bottom, 0, (float) y, 0
				}).rewind();

			// set the color
			gl.glColor4f(1, 1, 1, 1);

			// map the vertex data into our glInterleavedArrays format and draw it
			gl.glInterleavedArrays(GL.GL_T2F_V3F, 0, vertexBuffer);
			// Vertically the mapping is the reverse of drawTextureQuad, because the top coordinate
			// goes to y + height. The opaque white color leaves texels unchanged under
			// GL_MODULATE.
			gl.glDrawArrays(GL.GL_QUADS, 0, 4);

			// disable texturing
			gl.glDisable(GL.GL_TEXTURE_2D);
			// disable alpha and blending testing
			gl.glDisable(GL.GL_ALPHA_TEST);
			gl.glDisable(GL.GL_BLEND);
		}

	} // End drawTextureFromTarget

	/**
	 * Draws a filled placeholder square to the given (x, y) coordinates.
	 * 
	 * @param gl
	 *            the OpenGL object used to render the placeholder
	 * @param x
	 *            the x-coordinate to draw the rectangle to
	 * @param y
	 *            the y-coordinate to draw the rectangle to
	 */
	private static void drawPlaceholder(GL gl, double x, double y) {
		// The default texture is drawn at full opacity without tint.
		drawTexture(gl, TextureCache.getDefaultTexture(), x, y, 40, 40);
	} // End drawPlaceholder

	static {
		/*
		 * room for four vertices of texture coordinates and positions
		 */
		vertexBuffer = BufferUtil.newFloatBuffer(20);
	}
} // End GlShapes class
