package ZalviLia.display;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import ZalviLia.about.MainMenuBar;
import ZalviLia.parsers.BugTreeBuilder;
import ZalviLia.preferences.AppConfig;
import ZalviLia.preferences.PreferenceRegistry;
import ZalviLia.preferences.RendererType;
import ZalviLia.sound.SoundBank;
import ZalviLia.tuples.Triple;
import ZalviLia.util.EnvironmentInfo;

/**
 * Frame containing the visualization of the treemap
 */
public final class VisualizationFrame extends JFrame implements WindowListener {

    /**
     * UID for serialization
     */
    public static final long serialVersionUID = 111222333444555666L;

    /**
     * The active renderer.
     */
    private static RenderSurface renderer = null;

    /**
     * Handles for fullscreen mode
     */
    private static GraphicsDevice device = null;
    private static DisplayMode originalMode = null;
    private static DisplayMode fullScreenMode = null;

    /**
     * Rendering configuration drawn from AppConfig.
     */
    public boolean fullScreen = AppConfig.canvasFullscreen.getValue();
    public int width = AppConfig.canvasWidth.getValue();
    public int height = AppConfig.canvasHeight.getValue();
    public int refreshRate = 60;
    public int bitDepth = 32;
    public int tickRate = 600; //Hz

    /**
     * Renderer update period, in nanoseconds.
     */
    private long updatePeriod = 0;

    /**
     * Parses the reports and builds the trees from them
     */
    private BugTreeBuilder treeBuilder = null;

    /**
     * Tree of the packages
     */
    private Triple tree = null;

    /**
     * Tree of each package's classes, by package name
     */
    private HashMap packageTrees = null;

    /**
     * Sound sample data.
     */
    private SoundBank sampleData = null;

    /**
     * Menu bar at top of application
     */
    private MainMenuBar menuBar = null;

    /**
     * Constructor used to initialize the application frame window
     */
    public VisualizationFrame(String windowTitle) {
        super(AppConfig.versionString + windowTitle);
        setIconImage(AppConfig.logoImage);
        // Integer division: 1000000000 / 600 = 1666666 ns. tickRate must not be zero.
        updatePeriod = 1000000000L / tickRate;

        // get default device
        device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        // get current display mode of the device
        originalMode = device.getDisplayMode();
        // parse the reports and build the trees
        buildTrees();
        // load sound samples
        sampleData = new SoundBank("/Resources/Samples/", "samplesData.txt");

        final Toolkit toolkit = getToolkit();
        toolkit.isFrameStateSupported(Frame.ICONIFIED);
        toolkit.isFrameStateSupported(Frame.MAXIMIZED_VERT);
        toolkit.isFrameStateSupported(Frame.MAXIMIZED_HORIZ);
        toolkit.isFrameStateSupported(Frame.MAXIMIZED_BOTH);

        // switch to system 'L&F'
        try {
            // On failure the default look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ignore) {}

        // Ignores OS paint requests; drawing is left to the renderer.
        setIgnoreRepaint(true);

        // When fullscreen is requested but unsupported, enterFullScreen shows an error and exits.
        if (fullScreen) {
            enterFullScreen();
        }

        boolean rendererInitialized = true;

        // initialize
        if (AppConfig.renderer.equals(RendererType.OPENGL_RENDERER)) { // init OpenGL
            // Verify the native libraries
            rendererInitialized = verifyNativeLibraries();
            // When the native check fails, renderer stays null and the process exits below.
            if (rendererInitialized) {
                renderer = new TreeMapCanvas(this, updatePeriod);
            }
        } else if (AppConfig.renderer.equals(RendererType.JAVA2D_RENDERER)) { // init Java2D
            renderer = new RenderPanel(this, updatePeriod);
        } else {
            renderer = new FallbackRenderer(); // just create empty fallback renderer
        }

        // only the OpenGL check can fail
        if (!rendererInitialized) {
            // Leaves fullscreen first so the error dialog can appear.
            if (fullScreen) {
                exitFullScreen();
            }
            JOptionPane.showMessageDialog(null, "Error: Renderer " + AppConfig.renderer + " not properly initialized!", "Renderer error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        // canvas added to the content pane
        getContentPane().add((Component) renderer);
        // pack makes the frame displayable, so getInsets below returns the real decoration sizes.
        pack();

        // set size of the frame
        if (fullScreen) {
            setSize(new Dimension(width, height));
        } else {
            final Insets insets = getInsets();
            // For 800 x 600 with insets 8/8/31/8, Java2D gets 814 x 637 and other renderers get
            // 816 x 639.
            final int adjustment = AppConfig.renderer.equals(RendererType.JAVA2D_RENDERER) ? 2 : 0;
            setSize(new Dimension(width + insets.left + insets.right - adjustment, height + insets.top + insets.bottom - adjustment));
        }

        // set default close operation
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // set frame location
        setLocation(0, 0);
        // show the frame
        setVisible(true);
        // set resizable true only for OpenGL
        setResizable(AppConfig.renderer.equals(RendererType.OPENGL_RENDERER));
        // add listeners
        addWindowListener(this);

        // center window on screen
        if (!fullScreen) {
            final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            final Dimension f = getSize();
            // A 1920 x 1080 screen and an 816 x 639 frame give (552, 220).
            setLocation((d.width - f.width) / 2, (d.height - f.height) / 2);
        }
        // add menu bar at frame top
        menuBar = new MainMenuBar(this);
        // Added after sizing, so the menu bar's height comes out of the content area instead of
        // enlarging the frame.
        setJMenuBar(menuBar);
    }

    /**
     * Returns false at the first library failing its check. nativeLibraryNames and
     * nativeLibrarySizes are read by the same index, so nativeLibrarySizes needs at least as many
     * entries.
     * checkEnvironment runs only after every library passes.
     */
    private static boolean verifyNativeLibraries() {
        for(int i = 0; i < AppConfig.nativeLibraryNames.length; i++) {
            if (!EnvironmentInfo.checkLibrary(AppConfig.nativeLibraryNames[i], AppConfig.nativeLibrarySizes[i])) {
                return false;
            }
        }
        EnvironmentInfo.checkEnvironment();
        // all checks passed
        return true;
    }

    /**
     * Parse the reports and build the trees
     */
    private void buildTrees() {
        // parse the reports named by the preferences
        treeBuilder = new BugTreeBuilder(this);
        // exit on error
        if (!treeBuilder.isParsed()) {
            // Saves preferences and terminates, so tree and packageTrees are never built.
            exit(1);
        }

        // build the tree
        tree = treeBuilder.buildTree();

        // tree.second is used as the map's initial capacity.
        packageTrees = new HashMap(((Integer) tree.second).intValue());

        // One package tree is built per key; the keys come from a Set, so there are no duplicates.
        Iterator iter = ((Set<String>) treeBuilder.getBugParser().getPackageNames()).iterator();

        //build the package trees
        while (iter.hasNext())
        {
            String key = (String)iter.next();
            packageTrees.put(key, treeBuilder.buildPackageTree(key));
        }


    }

    /**
     * Switches the frame to full-screen mode
     */
    private void enterFullScreen() {
        // do not show decorations
        setUndecorated(true);
        // query available options
        final DisplayMode[] modeList = device.getDisplayModes();
        // full-screen supported?
        if (!device.isFullScreenSupported()) {
            JOptionPane.showMessageDialog(null, "Error: Fullscreen exclusive mode not supported for this system!", "Fullscreen error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        // set device to full-screen mode
        device.setFullScreenWindow(this);

        // change display mode to specified resolution if needed
        if (device.isDisplayChangeSupported())
        {
            // Keeps 32 bits unless the current mode uses fewer.
            if (originalMode.getBitDepth() < 32) {
                bitDepth = originalMode.getBitDepth();
            }
            fullScreenMode = new DisplayMode(width, height, bitDepth, refreshRate);
            try {
                device.setDisplayMode(fullScreenMode);
            } catch(IllegalArgumentException ignore) {
                // we couldn't set the specified mode
                // so, try to search for a correct mode
                for(DisplayMode currentMode: modeList) {
                    // Takes the first mode matching the width and height. With no match, the mode
                    // stays unchanged.
                    if ((currentMode.getWidth() == width) && (currentMode.getHeight() == height)) {
                        device.setDisplayMode(currentMode);
                        break;
                    }
                }
            }
        }

        // set triple-buffering
        try {
            createBufferStrategy(3);
        } catch(Exception e) {
            JOptionPane.showMessageDialog(null, "Error while creating buffer strategy:\n" + e.getMessage(), "Buffer Strategy error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        // wait a while
        try {
            // Short pause after the mode switch. An interrupt is re-flagged, not lost.
            TimeUnit.MILLISECONDS.sleep(100);
        } catch(InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @return The tree of the packages
     */
    public final Triple getTree()
    {
        return this.tree;
    }

    /**
     * Retrieves the package trees by key
     * @return The trees of each package's classes
     */
    public final HashMap getPackageTrees()
    {
        return this.packageTrees;
    }

    /**
     * @return The sound sample data
     */
    public final SoundBank getSampleData()
    {
        return this.sampleData;
    }

    /**
     * @return The builder of the trees
     * @see BugTreeBuilder
     */
    public final BugTreeBuilder getTreeBuilder()
    {
        return this.treeBuilder;
    }

    /**
     * Disposes the fullscreen window, if set, and leaves fullscreen mode.
     */
    public static void exitFullScreen() {
        // Disposes whatever window holds fullscreen. Requires a constructed frame, since device is
        // set only in the constructor.
        final Window w = device.getFullScreenWindow();
        if (w != null) {
            w.dispose();
        }
        device.setFullScreenWindow(null);
    }

    /**
     * Shuts down the application.
     */
    public static void exit(int exitCode) {
        // save preferences
        PreferenceRegistry.getInstance().saveAll();
        // get out of here
        System.exit(exitCode);
    }

    /**
     * Restores original display mode.
     */
    public static void restoreDisplayMode() {
        device.setDisplayMode(originalMode);
    }

    /**
     * Asks the renderer for a screenshot.
     */
    public static void takeScreenshot()
    {
        // The renderer is static and shared; it is null until a frame has been constructed.
        renderer.takeScreenshot();
    }

    /*
     * Window listener methods. All are irrelevant except windowClosing (below),
     * which stops the renderer.
     */
    @Override
    public final void windowActivated(WindowEvent e) {}
    @Override
    public final void windowClosed(WindowEvent e) {}
    @Override
    public final void windowDeactivated(WindowEvent e) {}
    @Override
    public final void windowDeiconified(WindowEvent e) {}
    @Override
    public final void windowIconified(WindowEvent e) {}
    @Override
    public final void windowOpened(WindowEvent e) {}

    /**
     * Stops the renderer.
     */
    @Override
    public final void windowClosing(WindowEvent e) {
        // Only stops the renderer; with DO_NOTHING_ON_CLOSE the frame itself is not disposed here.
        renderer.stop();
    }

}
