package ZalviLia.effects;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import ZalviLia.tuples.Link;
import ZalviLia.util.RandomUtil;

/**
 * This class contains data and methods to create an animated plasma effect.
 * 
 */
public final class PlasmaEffect {
	// ----------------------------------------------------------------------------------------------------
	// Member Attributes
	// ----------------------------------------------------------------------------------------------------

	/** the buffered image object used to write the plasma buffer to the screen */
	private BufferedImage image = null;

	/** the pixel data used to render the plasma buffer to the screen */
	private int[] pixels = null;

	/** the plasma animation red pixel palette */
	private byte[] paletteRed = null;

	/** the plasma animation green pixel palette */
	private byte[] paletteGreen = null;

	/** the plasma animation blue pixel palette */
	private byte[] paletteBlue = null;

	/** the red pixel phase increment */
	private int phaseRed = 0;

	/** the green pixel phase increment */
	private int phaseGreen = 0;

	/** the blue pixel phase increment */
	private int phaseBlue = 0;

	/** the plasma animation buffer width */
	private int width = 0;

	/** the plasma animation buffer height */
	private int height = 0;

	/** if set, cycleColor will decrement its red color value on each call */
	private static boolean redDescending = false;

	/** if set, cycleColor will decrement its green color value on each call */
	private static boolean greenDescending = false;

	/** if set, cycleColor will decrement its blue color value on each call */
	private static boolean blueDescending = false;

	// ----------------------------------------------------------------------------------------------------
	// Constructors and Destructor
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Creates a new, uninitialized plasma effect.
	 */
	public PlasmaEffect() {

	} // End Plasma

	// ----------------------------------------------------------------------------------------------------
	// Public Methods
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Generates a pixel pattern of the given type
	 * 
	 * @param type
	 *            the pattern type number to load
	 * @param width
	 *            the texture's width
	 * @param height
	 *            the texture's height
	 * @return the generated pattern pixels
	 */
	public static int[] generatePattern(int type, int width, int height) {
		// create an array to hold the pixels of the texture
		int pixels[] = new int[width * height];
		// Pixels are written from the end of the array backwards, so the pixel for (x, y) lands at
		// x * height + y. With width 4 and height 3, (3, 2) is written first, at index 11.
		int index = width * height;
		switch (type) {
			/* create a grayscale XOR pattern */
			case 1:
				for (int x = width; --x >= 0;) {
					for (int y = height; --y >= 0;) {
						// Each coordinate is scaled into 0-255 before the XOR, so the result fits
						// one color byte; x 50 of width 100 gives 128.
						int value = ((x << 8) / width) ^ ((y << 8) / height);
						pixels[--index] = (0xff << 24) | (value << 16) | (value << 8) | value;
					}
				}
				break;
			/* create a sine wave color pattern */
			case 2:
				for (int x = width; --x >= 0;) {
					for (int y = height; --y >= 0;) {
						// The expression sin * 127 + 128 keeps every channel within 1 to 255.
						pixels[--index] = (0xff << 24) | ((int) (Math.sin(x / 35.0) * 127.0 + 128.0) << 16)
								| ((int) (Math.sin(y / 45.0) * 127.0 + 128.0) << 8)
								| ((int) (Math.sin((x + y) / 75.0) * 127.0 + 128.0));
					}
				}
				break;
			default:
				// Any other type falls back to the sine pattern, and the array allocated above is
				// replaced.
				pixels = generatePattern(2, width, height);
				break;
		}
		// return the generated image as an int array
		return pixels;
	} // End generatePattern

	/**
	 * Initializes the plasma effect using the given width and height
	 * 
	 * @param width
	 *            the width of the plasma effect
	 * @param height
	 *            the height of the plasma effect
	 */
	public final void initialize(int width, int height) {
		// copy width and height to data attributes
		this.width = width;
		this.height = height;

		// initialize the buffer, pixels, palette, and color phase attributes
		this.image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		this.image = Link.copyImage(this.image);
		// get the pixels of the image to alter for effect
		// pixels is the image's own backing array, so writes in nextFrame appear in the image
		// without copying. The cast requires an int-backed image.
		this.pixels = ((DataBufferInt) this.image.getRaster().getDataBuffer()).getData();

		// Palettes are built only once and kept across re-initialization until release.
		if (this.paletteRed == null && this.paletteGreen == null && this.paletteBlue == null) {
			// allocate the memory for the palettes
			this.paletteRed = new byte[2048];
			this.paletteGreen = new byte[2048];
			this.paletteBlue = new byte[2048];

			// generate sine wave palettes

			for (int i = 2048; --i >= 0;) {
				// Values stay within 0-126 for red, 0-62 for green and 0-96 for blue. All are
				// below 128, so the byte casts never turn negative.
				this.paletteRed[i] = (byte) (Math.sin(i / 15.0) * 63.0 + 63.0);
				this.paletteGreen[i] = (byte) (Math.sin(i / 25.0) * 31.0 + 31.0);
				this.paletteBlue[i] = (byte) (Math.sin(i / 35.0) * 48.0 + 48.0);
			}
		}

	} // End Initialize

	/**
	 * Prepares the effect for the next frame by calculating its new color data. This method currently uses the integer
	 * palette to render the new frame.
	 */
	public final void nextFrame() {
		int red = 0;
		int green = 0;
		int blue = 0;
		int h2 = 0;
		int w2 = 0;
		int i = 0;

		// Palette lookups stay within the 2048 entries when width is at most 1481, height at most
		// 1388, and width + height at most 2049. Channel sums peak at 188, 158 and 124, so no
		// channel spills into its neighbor. initialize must have run first.
		for (int y = this.height; --y >= 0;) {
			h2 = w2 = y;
			for (int x = this.width; --x >= 0;) {
				red = (this.paletteRed[x + this.phaseRed + this.paletteGreen[h2 + this.paletteGreen[x + this.phaseGreen]]] + this.paletteGreen[x
						+ 3 * this.phaseGreen + this.paletteBlue[h2 + 3 * this.phaseBlue]]);
				green = (this.paletteGreen[2 * this.phaseGreen + x + this.paletteBlue[x + w2]] + this.paletteBlue[this.phaseBlue
						+ h2 + this.paletteRed[h2 + this.paletteGreen[x + w2]]]);
				blue = (this.paletteGreen[x + this.paletteRed[h2 + this.phaseRed]] + this.paletteGreen[x
						+ this.paletteRed[h2 + 2 * this.phaseRed]]);
				this.pixels[i++] = (0xFF << 24) | (red << 16) | (green << 8) | blue;
			}
		}

		// remember to shift all the different phases
		if (this.phaseRed++ == 94)
			this.phaseRed = 0;
		// The phases cycle through 95, 158 and 221 values: red runs from 0 to 94, green to 157 and
		// blue to 220.
		if (this.phaseGreen++ == 157)
			this.phaseGreen = 0;
		if (this.phaseBlue++ == 220)
			this.phaseBlue = 0;
	} // End nextFrame

	/**
	 * Returns plasma effect buffer as a {@code BufferedImage} object.
	 * 
	 * @return the plasma effect buffer
	 */
	public final BufferedImage getImage() {
		return this.image;
	} // End getImage

	/**
	 * Animates the colors of the plasma animation.
	 * 
	 * @param rgb
	 *            the plasma animation's RGB values ranging between 0.0 and 1.0
	 */
	public static void cycleColor(float[] rgb) {
		// initialize the RGB floats in integer space
		int red = (int) (rgb[0] * 255.0F);
		// rgb needs at least three entries. Values are truncated, so 0.5 becomes 127.
		int green = (int) (rgb[1] * 255.0F);
		int blue = (int) (rgb[2] * 255.0F);

		// change red color values
		if (red == 255 || red == 0) {
			// The direction flags are static, so every caller shares them. A channel reverses only
			// on hitting exactly 0 or 255.
			redDescending = !redDescending;
		}
		if (redDescending) {
			red = red - RandomUtil.nextInt(0, 2);
		} else {
			red = red + RandomUtil.nextInt(0, 2);
		}
		if (red > 255) {
			red = 255;
		} else if (red < 0) {
			red = 0;
		}

		// change green color values
		if (green == 255 || green == 0) {
			greenDescending = !greenDescending;
		}
		if (greenDescending) {
			green = green - RandomUtil.nextInt(0, 2);
		} else {
			green = green + RandomUtil.nextInt(0, 2);
		}
		if (green > 255) {
			green = 255;
		} else if (green < 0) {
			green = 0;
		}

		// change blue color values
		if (blue == 255 || blue == 0) {
			blueDescending = !blueDescending;
		}
		if (blueDescending) {
			blue = blue - RandomUtil.nextInt(0, 2);
		} else {
			blue = blue + RandomUtil.nextInt(0, 2);
		}
		if (blue > 255) {
			blue = 255;
		} else if (blue < 0) {
			blue = 0;
		}

		// convert back to float space
		rgb[0] = (float) red / 255.0F;
		rgb[1] = (float) green / 255.0F;
		rgb[2] = (float) blue / 255.0F;
	} // End cycleColor

	/**
	 * Releases the image, pixel and palette data.
	 */
	public final void release() {
		if (this.image != null) {
			this.image.flush();
		}
		// The palettes are dropped too, so the next initialize rebuilds them. nextFrame needs
		// initialize to run again after this.
		this.image = null;
		this.pixels = null;
		this.paletteRed = null;
		this.paletteGreen = null;
		this.paletteBlue = null;
	} // End Release
}
