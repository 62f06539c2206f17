/*
 * Turns BufferedImages into OpenGL textures through TextureIO. A null image gets a shared
 * placeholder texture that is built on first use.
 */
package ZalviLia.util;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureIO;

import java.awt.image.BufferedImage;

import ZalviLia.tuples.Link;

public final class TextureCache  {

	private static Texture defaultTexture = null;

		private static Texture toTexture(BufferedImage img, boolean mipmap) {
			if (img == null) {
				// A null image returns the single cached default texture instead of creating a new
				// one.
				return getDefaultTexture();
			}

			return TextureIO.newTexture(img, mipmap);
		}

		public static Texture createTexture(final BufferedImage image) {
			return toTexture(image, false);
		}

		public static Texture createTextureFlushed(final BufferedImage image, final boolean mipmap) {
			final Texture texture = toTexture(image, mipmap);
			//release the image's resources once the texture exists
			if (image != null) {
				image.flush();
			}
			return texture;
		}

		public static Texture getDefaultTexture() {
			if (defaultTexture == null) {
				// Built once from Link.placeholderImage(); later calls return this same instance.
				defaultTexture = toTexture(Link.placeholderImage(), false);
			}
			return defaultTexture;
		}
	}
