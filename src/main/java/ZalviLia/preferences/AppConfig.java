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

	/** Capability flag detected from the environment. */
	public static final boolean capabilityCheckA = ZalviLia.util.EnvironmentInfo.checkCapabilityA();

	/**
	 * Static initializers run in textual order, so checkEnvironment runs after checkCapabilityA
	 * and before checkCapabilityB and checkCapabilityC; moving this block or those fields changes
	 * that order. Every Preference field in this class registers itself with PreferenceRegistry as
	 * the class initializes. The treemap layout preferences default to treemapLayout.ordinal() +
	 * 1, so SQUARIFIED, ordinal 5, is stored as 6. treemapLayout must stay declared above those
	 * fields.
	 */
	static
	{
		ZalviLia.util.EnvironmentInfo.checkEnvironment();
	}

	/** Capability flag detected from the environment. */
	public static final boolean capabilityCheckB = ZalviLia.util.EnvironmentInfo.checkCapabilityB();

	/** Capability flag detected from the environment. */
	public static final boolean capabilityCheckC = ZalviLia.util.EnvironmentInfo.checkCapabilityC();

	/** Should we debug the system? */
	public static boolean debugFlag = false;

	/** Names of native libraries to use to bridge Java and OpenGL graphics system. */
	public static final String[] nativeLibraryNames = new String[] { "gluegen-rt", "jogl_awt", "jogl", "jogl_cg" };

	/** The sample size table. */
	public static final long[][] sampleSizeTable = new long[][] {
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

	/** Indicating if the renderer should be rendering or not. */
	public static boolean renderingActive = true;

	/** Flag signifying if any experimental feature is switched on. */
	public static boolean optionalFeatureFlag = false;

	/** Should we print out as much as possible to the terminal? */
	public static boolean verboseLogging = false;

	/** Last used file path. */
	public static String lastFilePath = "";

	/** Last used directory path. */
	public static String lastDirectoryPath = "";

	/** Last used export path. */
	public static String lastExportPath = "";

	/** List of recently used files. */
	public static String[] recentFiles = null;

	/** Is auto saving active? */
	public static boolean autoSave = false;

	/** Name of the currently loaded project. */
	public static String currentProjectName = "";

	// Application state values.

	/** State value 0 storage. */
	public static int stateValue0 = 0;

	/** State value 1 storage. */
	public static int stateValue1 = 0;

	/** State value 2 storage. */
	public static int stateValue2 = 0;

	/** State value 3 storage. */
	public static int stateValue3 = 0;

	/** State value 4 storage. */
	public static int stateValue4 = 0;

	/** State value 5 storage. */
	public static int stateValue5 = 0;

	/** State value 6 storage. */
	public static int stateValue6 = 0;

	/** State value 7 storage. */
	public static int stateValue7 = 0;

	/** State value 8 storage. */
	public static int stateValue8 = 0;

	/** State value 9 storage. */
	public static int stateValue9 = 0;

	/** State value 10 storage. */
	public static int stateValue10 = 0;

	/** State value 11 storage. */
	public static int stateValue11 = 0;

	/** State value 12 storage. */
	public static int stateValue12 = 0;

	/** State value 13 storage. */
	public static int stateValue13 = 0;
	
	/** State value 14 storage. */
	public static int stateValue14 = 0;
	
	/** State value 15 storage. */
	public static int stateValue15 = 0;

	/** Is a reset of configuration pending to be done? */
	public static boolean pendingReset = false;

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
