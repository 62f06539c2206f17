package ZalviLia.preferences;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import ZalviLia.tuples.Link;

/** Represents and loads the application configuration settings.
 */
public final class AppConfig
{
	/** Application version string. */
	public static final String versionString = "OpenGL 2D Project Version 1.1.0.0";

	/** System runtime object. */
	public static final Runtime runtime = Runtime.getRuntime();

	// Settings detected from system information.

	/** Are we running on Windows? */
	public static final boolean isWindows = ZalviLia.util.EnvironmentInfo.isWindows();

	/**
	 * Static initializers run in textual order, so checkEnvironment runs after isWindows and
	 * before isMacOSX and isLinux; moving this block or those fields changes
	 * that order. Every Preference field in this class registers itself with PreferenceRegistry as
	 * the class initializes. The treemap layout preferences default to treemapLayout.ordinal() +
	 * 1, so SQUARIFIED, ordinal 5, is stored as 6. treemapLayout must stay declared above those
	 * fields.
	 */
	static
	{
		ZalviLia.util.EnvironmentInfo.checkEnvironment();
	}

	/** Are we running on Mac OS X? */
	public static final boolean isMacOSX = ZalviLia.util.EnvironmentInfo.isMacOSX();

	/** Are we running on Linux? */
	public static final boolean isLinux = ZalviLia.util.EnvironmentInfo.isLinux();

	/** Should we debug the system? */
	public static boolean debugFlag = false;

	/** Names of native libraries to use to bridge Java and OpenGL graphics system. */
	public static final String[] nativeLibraryNames = new String[] { "gluegen-rt", "jogl_awt", "jogl", "jogl_cg" };

	/** Known file sizes of each native library, in the order of nativeLibraryNames. */
	public static final long[][] nativeLibrarySizes = new long[][] {
		{ 20480L, 7680L, 7199L, 9506L, 49800L },
		{ 20480L, 9216L, 8997L, 11713L, 50312L },
		{ 315392L, 351232L, 1212542L, 1336663L, 2838744L },
		{ 114688L, 131072L, 191882L, 223456L, 470352L }
	};

	/** Our current number of available processors. */
	public static final int processorCount = runtime.availableProcessors();

	// Indicate if we're on single or multicore machine.
	/** Is multicore context available? */
	public static boolean multiCoreAvailable = runtime.availableProcessors() > 1;

	/** Temperature preference. */
	public static final FloatPreference temperature = new FloatPreference(100.0f, "temperature");

	/** Number of layout iterations to use. */
	public static final IntPreference layoutIterations = new IntPreference(100, "number_of_layout_iterations");

	/** K value modifier. */
	public static final FloatPreference kValueModifier = new FloatPreference(1.0f, "kvalue_modifier");
	
	// -----------------------------------------------
	// Scene modifier options.
	// -----------------------------------------------
	
	/** Our blue color found in various places in the application. */
	public static final Color legendColorBlue = new Color(0, 0, 144);

	/** Our red color found in various places in the application. */
	public static final Color legendColorRed = new Color(180, 0, 0);
	
	/** Default size of the nodes in the scene. */
	public static final FloatPreference defaultNodeSize = new FloatPreference(10.0f, "default_node_size");
	
	/** Default size of the edges in the scene. */
	public static final FloatPreference defaultEdgeSize = new FloatPreference(10.0f, "default_edge_size");
	
	/** Size of the arrow heads in the scene. */
	public static final IntPreference arrowHeadSize = new IntPreference(5, "arrow_head_size");

	/** Flag indicating if we should draw an enclosing rectangle around network graphs. */
	public static final BooleanPreference drawEnclosingRectangles = new BooleanPreference(false, "draw_enclosing_rectangles_for_graphs");

	/** Should we show legends on treemaps? */
	public static final BooleanPreference useTreemapLegends = new BooleanPreference(true, "use_treemap_legends");

	/** Should we show legends on nested treemaps? */
	public static final BooleanPreference useNestedTreemapLegends = new BooleanPreference(true, "use_nested_treemap_legends");

	/** Should we show legends on network graphs? */
	public static final BooleanPreference useNetworkGraphLegends = new BooleanPreference(true, "use_network_graph_legends");

	/** Flag indicating we should parse the xml in an external source. */
	public static final BooleanPreference parseFromExternalSource = new BooleanPreference(false, "parse_from_external_source");

	/** Main xml file. */
	public static final StringPreference mainConfigFile = new StringPreference("ZalviLia.xml", "ZalviLia.xml");
	
	/** JDepend xml file. */
	public static final StringPreference jdependConfigFile = new StringPreference("ZalviLiaJDepend.xml", "ZalviLiaJDepend.xml");
	
	/** Flag indicating if we should validate xml files with a corresponding schema. */
	public static final BooleanPreference validateXmlFiles = new BooleanPreference(false, "validate_xml_files");

	// Visualizer canvas options.

	/** Should we run the canvas in full screen mode? */
	public static final BooleanPreference canvasFullscreen = new BooleanPreference(false, "canvas_fullscreen");

	/** Width of the canvas. */
	public static final IntPreference canvasWidth = new IntPreference(1024, "canvas_width");

	/** Height of the canvas. */
	public static final IntPreference canvasHeight = new IntPreference(768, "canvas_height");

	/** The default treemap layout. */
	private static TreemapLayout treemapLayout = TreemapLayout.SQUARIFIED;
	
	/** Should we run the various processes on multiple cores? */
	public static final BooleanPreference useMulticoreProcess = new BooleanPreference(runtime.availableProcessors() > 1, "use_multicore_process");

	/** Should we run the various processes using shaders? */
	public static final BooleanPreference useShadersProcess = new BooleanPreference(true, "use_shaders_process");

	/** Should we use textures? */
	public static final BooleanPreference useTexture = new BooleanPreference(false, "use_texture");

	/** Use vertical synchronization? */
	public static final BooleanPreference useVsync = new BooleanPreference(true, "use_vsynch");
	
	/** Should we apply antialiasing? */
	public static final BooleanPreference useAntialiasing = new BooleanPreference(true, "use_antialiasing");

	/** Should we apply the funky effects? */
	public static final BooleanPreference useFunkyEffects = new BooleanPreference(false, "use_funky_effects");

	/** Layout algorithm to use for treemaps. */
	public static final IntPreference useTreemapLayoutAlgorithm = new IntPreference(treemapLayout.ordinal() + 1, "use_treemap_layout_algorithm");
	
	/** Layout algorithm to use for nested treemaps. */
	public static final IntPreference useNestedTreemapLayoutAlgorithm = new IntPreference(treemapLayout.ordinal() + 1, "use_nested_treemap_layout_algorithm");

	/** Should we apply the bump effect on treemaps? */
	public static final BooleanPreference useBumpEffectOnTreemaps = new BooleanPreference(true, "use_bump_effect_on_treemaps");
	
	/** Should we apply the cell effect on treemaps? */
	public static final BooleanPreference useVoronoiCellEffect = new BooleanPreference(false, "use_voronoi_cell_effect_on_treemaps");

	/** Should we apply the blob effect on treemaps? */
	public static final BooleanPreference useVoronoiBlobEffect = new BooleanPreference(false, "use_voronoi_blob_effect_on_treemaps");

	/** Should we apply the depth-of-field effect on the contemplate logo? */
	public static final BooleanPreference useDepthOfFieldEffect = new BooleanPreference(true, "use_depth_of_field_effect_on_contemplate_logo");

	/** Should we apply the LCD effect at a old style way? */
	public static final BooleanPreference useOldStyleLcdEffect = new BooleanPreference(false, "use_old_style_lcd_effect");

	/** Should the shader effects be used? Cleared when the OpenGL version is below 2.1. */
	public static boolean useShaders = true;

	/** Is GL_ARB_texture_rectangle available? */
	public static boolean textureRectangleSupported = false;

	/** Is GL_EXT_framebuffer_object available? */
	public static boolean framebufferObjectSupported = false;

	/** OpenGL vendor string. */
	public static String glVendor = "";

	/** OpenGL renderer string. */
	public static String glRenderer = "";

	/** OpenGL version string. */
	public static String glVersion = "";

	/** OpenGL extension names. */
	public static String[] glExtensions = null;

	/** Is the OpenGL vendor ATI or AMD? Then the shader derivative hint is not set. */
	public static boolean atiOrAmdVendor = false;

	/** OpenGL shading language version string. */
	public static String glslVersion = "";

	// OpenGL implementation limits.

	/** GL_MAX_DRAW_BUFFERS. */
	public static int maxDrawBuffers = 0;

	/** GL_MAX_COLOR_ATTACHMENTS_EXT. */
	public static int maxColorAttachments = 0;

	/** GL_AUX_BUFFERS. */
	public static int auxBuffers = 0;

	/** GL_MAX_TEXTURE_UNITS. */
	public static int maxTextureUnits = 0;

	/** GL_MAX_VERTEX_ATTRIBS. */
	public static int maxVertexAttribs = 0;

	/** GL_MAX_VERTEX_UNIFORM_COMPONENTS. */
	public static int maxVertexUniformComponents = 0;

	/** GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS. */
	public static int maxVertexTextureImageUnits = 0;

	/** GL_MAX_VARYING_FLOATS. */
	public static int maxVaryingFloats = 0;

	/** GL_MAX_TEXTURE_IMAGE_UNITS. */
	public static int maxTextureImageUnits = 0;

	/** GL_MAX_TEXTURE_COORDS. */
	public static int maxTextureCoords = 0;

	/** GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS. */
	public static int maxCombinedTextureImageUnits = 0;

	/** GL_MAX_FRAGMENT_UNIFORM_COMPONENTS. */
	public static int maxFragmentUniformComponents = 0;

	/** GL_MAX_3D_TEXTURE_SIZE. */
	public static int max3dTextureSize = 0;

	/** GL_MAX_RECTANGLE_TEXTURE_SIZE_ARB. */
	public static int maxRectangleTextureSize = 0;
	
	/** GL_MAX_TEXTURE_SIZE. */
	public static int maxTextureSize = 0;
	
	/** GL_MAX_RENDERBUFFER_SIZE_EXT. */
	public static int maxRenderbufferSize = 0;

	/** Should the treemaps be drawn textured with the OpenGL logo, which is then also the bump noise source? */
	public static boolean texturedTreemaps = false;

	/** Are quick tooltips enabled? */
	public static boolean tooltipsEnabled = true;

	// Sound and volume preferences.
	/** Should we use sound engine? */
	public static final BooleanPreference useSoundEngine = new BooleanPreference(true, "use_sound_engine");
	
	/** Value of the volume of sounds. */
	public static final FloatPreference soundVolume = new FloatPreference(0.25f, "use_sound_volume");
	
	/** The highlight color to use throughout the application interface. */
	public static final Color highlightColor = Color.MAGENTA;
	
	/** A success color to use throughout the application interface. */
	public static final Color successColor = Color.GREEN;

	/** The color to apply as the default value for various interfaces. */
	public static final Color backgroundColor = new Color(255, 255, 204);
	
	/** The color to apply as the default value for various texts (buttons etc). */
	public static final Color textColor = Color.BLACK;
	
	/** The default stroke used in the application. This instance should not be modified. */
	public static final BasicStroke defaultStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	/** The renderer type used in this application context. */
	public static final RendererType renderer = RendererType.OPENGL_RENDERER;

	/** The sound system currently used by this application context. */
	public static final SoundSystemType soundSystem = SoundSystemType.JAVA_SOUND_SYSTEM;

	/** A image containing the application logo. */
	public static final Image logoImage = Link.loadImage(AppConfig.class.getResource("/Resources/Images/OpenGL_logo.png"));

	/** A icon containing the application logo. */
	public static final ImageIcon logoIcon;

	/** A smaller icon containing the application logo. */
	public static final ImageIcon smallLogoIcon;

	/**
	 * Runs after logoImage is assigned, because it sits below that field. Both icon fields are
	 * blank finals, so every branch here must assign each of them exactly once.
	 */
	static
	{
		// Logo icon, scaled to 20% of the logo image.
		final BufferedImage logo = Link.loadImage(AppConfig.class.getResource("/Resources/Images/OpenGL_logo.png"));
		// Assigned in both branches, so logoIcon always gets an image even when the resource
		// cannot be loaded.
		BufferedImage scaledLogo;

		// A null logo falls back to an empty image. An exception here would fail class
		// initialization, and AppConfig would then be unusable.
		if (logo == null)
			scaledLogo = Link.createFilledImage(1, 1, 0);
		else
		{
			// The cast truncates toward zero: a 500x300 logo gives 100x60.
			int width = (int) (logo.getWidth(null) * 0.2f);
			int height = (int) (logo.getHeight(null) * 0.2f);

			// BufferedImage rejects zero or negative sizes. A side under 5 pixels scales to 0, for
			// example 4 * 0.2 = 0.8, so it is clamped to 1.
			if (width <= 0)
				width = 1;

			if (height <= 0)
				height = 1;

			scaledLogo = new BufferedImage(width, height, logo.getColorModel().getTransparency());

			// The graphics context holds resources until it is disposed, and it must stay open
			// until drawing is done.
			final Graphics2D graphics = scaledLogo.createGraphics();

			// The hints are applied before drawing so that they affect the scaled draw.
			Link.setQualityHints(graphics);
			// A null observer is enough because a BufferedImage is already fully loaded.
			graphics.drawImage(logo, 0, 0, width, height, null);
			graphics.dispose();
		}

		logoIcon = new ImageIcon(scaledLogo);

		// Small logo icon, scaled to 17.5% of the logo image.
		BufferedImage smallLogo;

		// The small icon is scaled from logoImage, a separate load, not from logo, so each null
		// check guards its own source.
		if (logoImage == null)
			smallLogo = Link.createFilledImage(1, 1, 0);
		else
		{
			// At 17.5 percent, a 400x200 logo gives 70x35.
			int width = (int) (logoImage.getWidth(null) * 0.175f);
			int height = (int) (logoImage.getHeight(null) * 0.175f);

			if (width <= 0)
				width = 1;

			if (height <= 0)
				height = 1;

			// Always ARGB, so the result has an alpha channel whatever the type of the source.
			smallLogo = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

			final Graphics2D smallGraphics = smallLogo.createGraphics();

			Link.setQualityHints(smallGraphics);
			smallGraphics.drawImage(logoImage, 0, 0, width, height, null);
			smallGraphics.dispose();
		}

		smallLogoIcon = new ImageIcon(smallLogo);
	}

	/** The screen size. */
	public static final Dimension screenSize = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());

	/** A panel background color used in different places in the application. */
	public static final Color panelBackgroundColor = new Color(196, 217, 249);
}
