/*
 * Draws packages and classes as count-coloured rectangles and a per-package network graph,
 * blending four views by zoom: package treemap, nested treemap, nested treemap with graph, and
 * graph alone. init builds models, display lists, textures and effects and starts run, whose loop
 * calls updateAnimation in single-core mode and display each frame. reshape records the size and
 * sets needsLayout; updateAnimation then lays out and raises rebuild flags that display consumes
 * with the context current. Input handlers change zoom, pan and rotation, and mouse moves request
 * a pick in drawGraph whose hit the next move turns into a tooltip. Shutdown sets closing, which
 * drawActiveScene turns into disposeResources.
 */
package ZalviLia.display;

import com.sun.opengl.util.BufferUtil;
import com.sun.opengl.util.GLUT;
import com.sun.opengl.util.Screenshot;
import com.sun.opengl.util.j2d.TextRenderer;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureCoords;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLJPanel;
import javax.media.opengl.glu.GLU;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ZalviLia.TreeMaps.MapModels.TreeMapModel;
import ZalviLia.TreeMaps.layouts.SquarifiedLayout;
import ZalviLia.TreeMaps.layouts.BinaryTreeLayout;
import ZalviLia.TreeMaps.layouts.PivotByMiddleLayout;
import ZalviLia.TreeMaps.layouts.PivotBySizeLayout;
import ZalviLia.TreeMaps.layouts.PivotBySplitSizeLayout;
import ZalviLia.TreeMaps.layouts.SliceAndDiceLayout;
import ZalviLia.TreeMaps.layouts.StripLayout;
import ZalviLia.TreeMaps.nodes.TreeNode;
import ZalviLia.preferences.AppConfig;
import ZalviLia.effects.BlurType;
import ZalviLia.effects.GlShapes;
import ZalviLia.effects.ParticleConfig;
import ZalviLia.effects.ParticleSystem;
import ZalviLia.effects.PlasmaEffect;
import ZalviLia.effects.ShaderEffects;
import ZalviLia.graph.GraphNode;
import ZalviLia.layout.LayoutGraph;
import ZalviLia.layout.LayoutRegistry;
import ZalviLia.parsers.TreeNodeProvider;
import ZalviLia.sound.SoundBank;
import ZalviLia.sound.SoundEffect;
import ZalviLia.tuples.Link;
import ZalviLia.tuples.Pair;
import ZalviLia.tuples.Quad;
import ZalviLia.tuples.Quint;
import ZalviLia.tuples.Sextuple;
import ZalviLia.tuples.Triple;
import ZalviLia.util.DesktopOpener;
import ZalviLia.util.RandomUtil;
import ZalviLia.util.TextureCache;

public final class TreeMapCanvas extends GLCanvas implements TreeNodeProvider, RenderSurface, GLEventListener {

    public static final long serialVersionUID = 111222333444555669L;
    public VisualizationFrame frame = null;
    private static final GLU glu = new GLU();
    private static final GLUT glut = new GLUT();
    /**
     * Three GLUT bitmap fonts chosen by window size wherever labels are drawn: index 2 when width
     * or height exceeds 1500, index 1 when both lie between 500 and 1500, otherwise index 0. For
     * example 800 x 600 uses index 1, 1920 x 1080 uses index 2 and 400 x 900 uses index 0.
     */
    private static final int[] bitmapFonts = {
        GLUT.BITMAP_HELVETICA_10,
        GLUT.BITMAP_HELVETICA_12,
        GLUT.BITMAP_HELVETICA_18};
    /**
     * Label colour for package and class names; the alpha comes from the layer weight at draw
     * time.
     */
    private static final Color labelColor = Color.CYAN;
    /**
     * Static slot for the single node-sprite display list: createNodeLists generates its name,
     * buildNodeLists compiles the textured quad into it, and every node draw in drawGraph, its
     * pick pass and drawHighlightNode calls nodeLists[0].
     */
    private static final int[] nodeLists = new int[1];
    /**
     * Last GL error code reported in a dialog. init, display and reshape only show a dialog when
     * glError is non-zero and differs from this, so an error repeated every frame opens one dialog
     * rather than one per frame.
     */
    private int lastGlError = 0;
    private int glError = 0;
    /**
     * The effect objects are static, so they are shared by all instances, and initScene replaces
     * them on each init. plasma is created only without shaders and postProcessor only with them.
     */
    private static PlasmaEffect plasma = null;
    private static ParticleSystem particles = null;
    public static ShaderEffects postProcessor = null;
    private Thread renderThread = null;
    /**
     * Loop condition for run: run sets it at start and disposeResources clears it. It is volatile
     * so a write from another thread is seen by the loop.
     */
    private volatile boolean running = false;
    /**
     * Set by pauseFrames and cleared by resumeFrames; each only writes when the value differs, so
     * repeated calls change nothing.
     */
    volatile boolean paused = false;
    private SceneThread sceneThread = null;
    /**
     * Scene-thread readiness flag; init starts a new SceneThread in multi-core mode when none
     * exists or this is false, and disposeResources clears it.
     */
    volatile boolean sceneThreadReady = false;
    /**
     * Frame timing state for run: startNanos marks loop start, lastFpsNanos and lastFrameCount
     * mark the last fps update, and fps holds the frames counted in the last window of just over
     * one second, capped at frame.tickRate.
     */
    private long startNanos = 0L;
    private long lastFpsNanos = 0L;
    private long frameCount = 0L;
    private long lastFrameCount = 0L;
    private double fps = 0.0;
    private Texture overlayTexture = null;
    private TextRenderer textRenderer = null;
    /**
     * Target duration of one frame in nanoseconds, given to the constructor; run sleeps away
     * whatever part of it the frame did not use. At 60 frames per second it would be about
     * 16,666,667.
     */
    private long frameNanos = 0L;
    /**
     * Viewport size set by reshape and clamped there to at least 1; layouts, borders, overlays and
     * the logo band are all sized from these.
     */
    int width = 0;
    int height = 0;
    private boolean showOverlay = true;
    private volatile boolean sceneVisible = true;
    volatile boolean animating = true;
    /**
     * Passed to the TextRenderer as its antialiasing flag.
     */
    private boolean useAntialias = true;
    /**
     * vsync mirrors AppConfig.useVsync and swapInterval follows it as 1 or 0; display applies
     * swapInterval every frame, so a Ctrl+V change takes effect on the next frame.
     */
    private boolean vsync = false;
    private int swapInterval = 0;
    /**
     * Set by requestScreenshot and cleared by display after it tries to write the file;
     * screenshotCount numbers the files.
     */
    boolean screenshotRequested = false;
    private int screenshotCount = 0;
    /**
     * Textures created in initScene. openglTexture exists only with texturedTreemaps, and
     * noiseTexture is either a texture of a 1024 x 1024 filled image or the same object as
     * openglTexture.
     */
    private Texture logoTexture = null;
    private Texture nodeTexture = null;
    private Texture openglTexture = null;
    private Texture noiseTexture = null;
    /**
     * View scale offset: the scene is drawn scaled by 1 + zoom. Each zoom step multiplies 1 + zoom
     * by 1.01 or 0.99, so the scale never reaches zero; about 140 steps in from 0 bring zoom to 3,
     * where only the graph remains.
     */
    private float zoom = 0.0F;
    /**
     * Pointer position from the previous right-button drag event; only mouseDragged updates it, so
     * the first event of a right drag compares against where the last right drag ended.
     */
    private int lastMouseX = 0;
    private int lastMouseY = 0;
    /**
     * Pan offsets are applied after the zoom scale, so a pan of p moves the scene p * (1 + zoom)
     * pixels on screen. dragStartX and dragStartY hold the press point minus the scaled pan so
     * dragging continues from the current pan.
     */
    private float panX = 0.0F;
    private int dragStartX = 0;
    private float panY = 0.0F;
    private int dragStartY = 0;
    /**
     * Rotation in degrees about the viewport centre. spinZ and spinXyz add 2 degrees per animation
     * step in spinDirection, which is +1 or -1, and spinXyz rotates about the (1, 1, 1) axis
     * instead of z.
     */
    private float rotation = 0.0F;
    private boolean spinZ = false;
    private boolean spinXyz = false;
    private int spinDirection = 1;
    /**
     * clearColor starts as zeros, is used for the first clear in init and then set to white there;
     * with funky effects it is passed to PlasmaEffect.cycleColor each step. backgroundColor tints
     * the plasma image when shaders are off.
     */
    private float[] clearColor = new float[3];
    private float[] backgroundColor = new float[3];
    /**
     * colorPhase grows by 0.25 per animation step and goes to the shader plasma. pulseRadius
     * swings between about 8 and 12 in steps of 0.01, reversing when it leaves that range; it and
     * pulseAngle are passed to the plasma drawing in display.
     */
    private float colorPhase = 0.0F;
    private double pulseRadius = 10.0;
    private double pulseStep = 0.01;
    private float pulseAngle = 0.0F;
    /**
     * packageModel holds one node per package and classModels maps each package id to a model of
     * its classes; the two layouts place them, and graphLayout keeps the per-package graph
     * clusters with their bounds and index lookups.
     */
    private TreeNodeProvider packageModel = null;
    private HashMap classModels = null;
    private TreeNodeProvider packageLayout = null;
    private TreeNodeProvider classLayout = null;
    private LayoutRegistry graphLayout = null;
    /**
     * Set by reshape and consumed by updateAnimation, which runs the layouts and then clears it.
     */
    private volatile boolean needsLayout = false;
    volatile boolean closing = false;
    /**
     * Layer weights derived from zoom in updateAnimation, each clamped to 0..1; they serve both as
     * the alpha of a layer and as the test for whether display draws it.
     */
    private float treemapWeight = 0.0F;
    private float nestedWeight = 0.0F;
    private float transitionWeight = 0.0F;
    private float graphWeight = 0.0F;
    private float graphAlpha = 0.0F;
    /**
     * One random offset in 0..100 per package and per class, created in initScene only with
     * shaders and a bump or Voronoi effect, and sized from packageCount and classCount, which
     * initModels must have set first.
     */
    private float[] packageJitter = null;
    private float[] classJitter = null;
    private int packageCount = 0;
    private int classCount = 0;
    /**
     * More than 100 packages or classes switches labels to precompiled display lists built in
     * reshape; with 100 or fewer, labels are drawn with glutBitmapString each frame.
     */
    private boolean manyPackages = false;
    private boolean manyClasses = false;
    /**
     * Display list names, one per package or class in model order; the label buffers exist only
     * when the matching many flag is set. classLabels caches each class name without its package
     * prefix for the list path.
     */
    private IntBuffer packageLabelLists = null;
    private IntBuffer classLabelLists = null;
    private String[] classLabels = null;
    private IntBuffer packageOutlineLists = null;
    private IntBuffer classOutlineLists = null;
    /**
     * Set by updateAnimation when a layout finishes and read by display, which recompiles the
     * package and class quad lists while the GL context is current. display never clears
     * rebuildEdges; it stays true until the next layout starts and so gates graph drawing.
     */
    private volatile boolean rebuildPackageRects = false;
    private volatile boolean rebuildClassRects = false;
    private volatile boolean rebuildEdges = false;
    /**
     * Which ambience track plays: sampleStopped flips ambienceToggle and builds the name
     * Ambience-Track1 or Ambience-Track2 into ambienceTrack.
     */
    boolean ambienceToggle = false;
    String ambienceTrack = "";
    /**
     * One-shot guards for the zoom sounds in updateAnimation; the input handlers reset them on
     * each zoom step, and zoomingIn records the direction of the last step.
     */
    private boolean zoomIn1Fired = false;
    private boolean zoomIn2Fired = false;
    private boolean zoomOut1Fired = false;
    private boolean zoomingIn = false;
    /**
     * Scratch array for the current viewport, read during the pick pass.
     */
    private final int[] viewport = new int[4];
    /**
     * Direct buffer of 200,000 ints, allocated in init, that receives selection-mode hit records.
     */
    private IntBuffer selectBuffer = null;
    /**
     * Pick region in window pixels, set by mouseMoved to a 1 x 1 box at the pointer; pickRequested
     * asks the next drawGraph to run a pick pass and is cleared when drawGraph finishes.
     */
    private double pickX = 0.0;
    private double pickY = 0.0;
    private double pickW = 0.0;
    private double pickH = 0.0;
    private volatile boolean pickRequested = false;
    /**
     * Result of the last pick: the node with its name and label. mouseMoved reads the name and
     * label and then empties both, which is how it knows a new hit has arrived.
     */
    private GraphNode hoveredNode = null;
    private String hoveredName = "";
    private String hoveredLabel = "";
    /**
     * Tooltip shown on a hit; mouseMoved schedules the popup itself on tooltipExecutor 300 ms
     * after showing it, and cancels tooltipTask when the next move finds the tooltip up.
     */
    private final TooltipPopup tooltip = new TooltipPopup();
    private final ScheduledExecutorService tooltipExecutor = Executors.newScheduledThreadPool(1);
    private ScheduledFuture tooltipTask = null;
    private boolean tooltipShowing = false;
    /**
     * Packages that call or are called by the hovered package, each with its root graph node;
     * drawHighlights draws an edge and a node for every entry while the tooltip is up.
     */
    private HashSet highlightedCallers = new HashSet();
    private HashMap callerNodes = new HashMap();
    private HashSet highlightedCallees = new HashSet();
    private HashMap calleeNodes = new HashMap();
    /**
     * Offset that places the hovered package's graph cluster inside its treemap rectangle,
     * computed in mouseMoved with the same centring as drawGraph.
     */
    private double hoverX = 0.0;
    private double hoverY = 0.0;

    public TreeMapCanvas(VisualizationFrame frame, long frameNanos) {
        // super must receive the capabilities before any field is set, hence the static factory.
        super(createCapabilities());
        this.frame = frame;
        // frameNanos fixes the frame budget for run for the life of the canvas.
        this.frameNanos = frameNanos;
        vsync = AppConfig.useVsync.getValue();
        swapInterval = vsync ? 1 : 0;
        // SceneInitTask runs later on the Swing event thread, after this constructor has returned,
        // so the canvas is fully built when that task sees it.
        SwingUtilities.invokeLater(new SceneInitTask(this));
    }

    /**
     * Requests a double-buffered, hardware-accelerated context, plus 4-sample multisampling when
     * antialiasing is on; init enables GL_MULTISAMPLE to match.
     */
    private static GLCapabilities createCapabilities() {
        GLCapabilities capabilities = new GLCapabilities();
        capabilities.setDoubleBuffered(true);
        capabilities.setHardwareAccelerated(true);
        if (AppConfig.useAntialiasing.getValue()) {
            capabilities.setSampleBuffers(true);
            capabilities.setNumSamples(4);
        }
        return capabilities;
    }

    @Override
    public final void addNotify() {
        super.addNotify();
    }

    /**
     * Builds the overlay backdrop and the text renderer used by drawProfileOverlay. It reads
     * frame, which the constructor sets before init calls this.
     */
    private void initTextRenderer() {
        // A 2 x 2 image with every pixel set to one ARGB value becomes overlayTexture, stretched
        // behind the fps, status and profile texts.
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        int[] data = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < data.length; i++) {
            data[i] = 2130706432;
        }
        overlayTexture = TextureCache.createTextureFlushed(image, true);
        Font font = getFont();
        // Font size comes from the fontSizes table by frame size: index 0 only when width is below
        // 640 and height below 480, indices 1 to 3 only for exactly 640 x 480, 800 x 600 and 1024
        // x 768, and index 4 otherwise. A 600 x 500 frame fails the first test because its height
        // is not below 480, so it takes index 4.
        float fontSize = frame.width < 640 && frame.height < 480
                ? fontSizes[0]
                : frame.width == 640 && frame.height == 480
                        ? fontSizes[1]
                        : frame.width == 800 && frame.height == 600
                                ? fontSizes[2]
                                : frame.width == 1024 && frame.height == 768
                                        ? fontSizes[3]
                                        : fontSizes[4];
        // Bold italic version of the component font at that size.
        Font overlayFont = font.deriveFont(Font.BOLD | Font.ITALIC, fontSize);
        textRenderer = new TextRenderer(overlayFont, useAntialias, false);
    }

    /**
     * Loads the textures and creates the effect objects and the particle sprite. init calls it
     * after initModels, because the jitter arrays are sized from packageCount and classCount, and
     * before buildNodeLists, which reads nodeTexture.
     */
    private void initScene(GL gl) {
        BufferedImage texImage = null;
        BufferedImage noiseImage = null;
        BufferedImage logoImage;
        try {
            // On an IOException each image falls back to a 2 x 2 filled image so a texture is
            // still created.
            logoImage = ImageIO.read(getClass().getResource("/Resources/Images/DotRed_logo.png"));
        } catch (IOException ex) {
            logoImage = Link.createFilledImage(2, 2, 0);
        }
        logoTexture = TextureCache.createTexture(logoImage);
        BufferedImage nodeImage;
        try {
            nodeImage = ImageIO.read(getClass().getResource("/Resources/Images/SimpleCircleNode256x256.png"));
        } catch (IOException ex) {
            nodeImage = Link.createFilledImage(2, 2, 0);
        }
        nodeTexture = TextureCache.createTextureFlushed(nodeImage, true);
        if (AppConfig.texturedTreemaps) {
            try {
                texImage = ImageIO.read(getClass().getResource("/Resources/Images/OpenGL_logo.png"));
            } catch (IOException ex) {
                texImage = Link.createFilledImage(2, 2, 0);
            }
            openglTexture = TextureCache.createTextureFlushed(texImage, true);
        }
        // Without shaders the CPU plasma is sized at half the frame; with shaders the
        // post-processor handles plasma, spot circle, noise effects and blur.
        if (!AppConfig.useShaders) {
            plasma = new PlasmaEffect();
            plasma.initialize(frame.width / 2, frame.height / 2);
        } else {
            if (AppConfig.useBumpEffectOnTreemaps.getValue() || AppConfig.useVoronoiCellEffect.getValue() || AppConfig.useVoronoiBlobEffect.getValue()) {
                packageJitter = new float[packageCount];
                for (int i = 0; i < packageCount; i++) {
                    packageJitter[i] = 100.0F * RandomUtil.nextFloat();
                }
                classJitter = new float[classCount];
                for (int i = 0; i < classCount; i++) {
                    classJitter[i] = 100.0F * RandomUtil.nextFloat();
                }
                // With texturedTreemaps the loaded image doubles as the noise source. Otherwise a
                // 1024x1024 filled image is created.
                if (!AppConfig.texturedTreemaps) {
                    noiseImage = Link.createFilledImage(1024, 1024, 31);
                    noiseTexture = TextureCache.createTexture(noiseImage);
                } else {
                    noiseImage = texImage;
                    noiseTexture = openglTexture;
                }
            }
            // ShaderEffects is told whether framebuffer objects are available; init sets that flag
            // before calling initScene.
            postProcessor = new ShaderEffects(gl, AppConfig.framebufferObjectSupported);
            postProcessor.startPlasma();
            postProcessor.startSpotCircle(frame.width, frame.height, frame.width / 2.0F, frame.height / 2.0F, -10.0F, false);
            // Only one noise effect is configured: bump wins over Voronoi cells, which win over
            // Voronoi blobs, and the same order decides which one is advanced and drawn later. The
            // bump call gets 0.001 with the generated image and 0.003 with the loaded one.
            if (AppConfig.useBumpEffectOnTreemaps.getValue()) {
                postProcessor.setNoiseSource(gl, noiseImage, noiseTexture, !AppConfig.texturedTreemaps, !AppConfig.texturedTreemaps ? 0.001F : 0.003F);
            } else if (AppConfig.useVoronoiCellEffect.getValue()) {
                postProcessor.setVoronoi(gl, noiseTexture, true, AppConfig.texturedTreemaps);
            } else if (AppConfig.useVoronoiBlobEffect.getValue()) {
                postProcessor.setVoronoi(gl, noiseTexture, false, AppConfig.texturedTreemaps);
            }
            // Blur is set up here with the current width and height fields; reshape sets it again
            // with the new size whenever the depth-of-field effect is on.
            if (AppConfig.useDepthOfFieldEffect.getValue()) {
                postProcessor.setBlur(gl, width, height, logoTexture, BlurType.FULL_BLUR);
            }
        }
        // A new particle system replaces any earlier one; every per-particle array has
        // config.count entries.
        particles = new ParticleSystem();
        particles.config = new ParticleConfig();
        particles.offsetX = 0.0F;
        particles.offsetY = 0.0F;
        // driftStep is made positive here; mouseMoved flips its sign when the drift offset passes
        // 70 in either direction.
        particles.driftStep = Math.abs(particles.driftStep);
        particles.dx = new float[particles.config.count];
        particles.dy = new float[particles.config.count];
        particles.life = new float[particles.config.count];
        particles.speed = new float[particles.config.count];
        particles.projX = new float[particles.config.count];
        particles.projY = new float[particles.config.count];
        particles.alpha = new float[particles.config.count];
        // Each particle gets dx, dy and life of nextInt(0, spread) minus spread / 2, which centres
        // them on zero: with spread 20 that is nextInt(0, 20) - 10. speed comes from nextInt(4,
        // 12).
        int index = particles.config.count;
        while (--index >= 0) {
            particles.dx[index] = RandomUtil.nextInt(0, particles.config.spread) - (particles.config.spread >> 1);
            particles.dy[index] = RandomUtil.nextInt(0, particles.config.spread) - (particles.config.spread >> 1);
            particles.life[index] = RandomUtil.nextInt(0, particles.config.spread) - (particles.config.spread >> 1);
            particles.speed[index] = RandomUtil.nextInt(4, 12);
        }
        // A sprite texture left from an earlier init is released before being replaced.
        if (particles.texture != null) {
            particles.texture.dispose();
        }
        // round sprite: opaque core that fades out towards the rim
        int texWidth = particles.config.textureWidth;
        int texHeight = particles.config.textureHeight;
        int[] pixels = new int[texWidth * texHeight];
        int pixelIndex = texWidth * texHeight;
        int py = texHeight;
        while (--py >= 0) {
            int px = texWidth;
            while (--px >= 0) {
                double dx = px - texWidth / 2;
                double dy = py - texHeight / 2;
                double dist = Math.sqrt(dx * dx + dy * dy);
                double radius = texWidth / 2;
                double inner = radius * 0.6;
                double outer = radius * 0.85;
                // Brightness by distance d from the centre, with r = width / 2: 255 inside 0.6r, a
                // linear fall from 255 to 192 up to 0.85r, then to 0 at r, and 0 beyond. For a
                // 64-pixel texture r = 32, so at d = 23.2, midway between 19.2 and 27.2, the value
                // is (255 * 4 + 192 * 4) / 8 = 223.5, truncated to 223.
                int value = (int) (dist < inner ? 255.0
                        : dist < outer ? (255.0 * (outer - dist) + 192.0 * (dist - inner)) / (outer - inner)
                        : dist < radius ? (192.0 * (radius - dist) + 0.0 * (dist - outer)) / (radius - outer) : 0.0);
                // pixelIndex counts down alongside py and px from width * height - 1, so each
                // value lands at py * width + px, the row-major order setRGB expects; the same
                // value fills alpha, red, green and blue.
                pixelIndex--;
                pixels[pixelIndex] = value << 24 | value << 16 | value << 8 | value;
            }
        }
        BufferedImage spriteImage = new BufferedImage(texWidth, texHeight, BufferedImage.TYPE_INT_ARGB);
        spriteImage.setRGB(0, 0, texWidth, texHeight, pixels, 0, texWidth);
        particles.texture = TextureCache.createTextureFlushed(spriteImage, true);
        // The sprite quad is recompiled into a fresh list on each init: a unit quad from -1 to 1
        // with the texture's image coordinates, laid out as T2F_V3F, that is 2 texture and 3
        // position floats for each of 4 vertices, 20 in all.
        gl.glDeleteLists(particles.displayList, 1);
        particles.displayList = gl.glGenLists(1);
        gl.glNewList(particles.displayList, GL.GL_COMPILE);
        TextureCoords coords = particles.texture.getImageTexCoords();
        float left = coords.left();
        float top = coords.top();
        float right = coords.right();
        float bottom = coords.bottom();
        gl.glInterleavedArrays(GL.GL_T2F_V3F, 0,
                BufferUtil.newFloatBuffer(20)
                .put(new float[]{left, bottom, -1.0F, -1.0F, 0.0F, right, bottom, 1.0F, -1.0F, 0.0F, right, top, 1.0F,
                1.0F, 0.0F, left, top, -1.0F, 1.0F, 0.0F}).rewind());
        gl.glDrawArrays(GL.GL_QUADS, 0, 4);
        gl.glEndList();
    }

    /**
     * Generates a display-list name for each nodeLists slot; buildNodeLists must run after it to
     * fill them.
     */
    private static void createNodeLists(GL gl) {
        for (int i = 0; i < nodeLists.length; i++) {
            nodeLists[i] = gl.glGenLists(1);
        }
    }

    /**
     * Compiles, for each slot, a quad covering the node texture's pixel size from (0, 0) to (image
     * width, image height). The bottom texture coordinate sits at y = image height, the lower edge
     * under the y-down projection set in init, so the sprite is not flipped.
     */
    private void buildNodeLists(GL gl) {
        FloatBuffer vertexBuf = BufferUtil.newFloatBuffer(20);
        for (int i = 0; i < nodeLists.length; i++) {
            Texture tex = nodeTexture;
            TextureCoords coords = tex.getImageTexCoords();
            float tx1 = coords.left();
            float ty1 = coords.top();
            float tx2 = coords.right();
            float ty2 = coords.bottom();
            float x1 = tex.getImageWidth();
            float y1 = tex.getImageHeight();
            float x2 = 0.0F;
            float y2 = 0.0F;
            gl.glDeleteLists(nodeLists[i], 1);
            gl.glNewList(nodeLists[i], GL.GL_COMPILE);
            // The buffer is rewound after filling so glInterleavedArrays reads it from index 0.
            vertexBuf.put(new float[]{tx1, ty2, x2, y1, 0.0F, tx2, ty2, x1, y1, 0.0F, tx2, ty1, x1, y2, 0.0F, tx1, ty1, x2, y2, 0.0F}).rewind();
            gl.glInterleavedArrays(GL.GL_T2F_V3F, 0, vertexBuf);
            gl.glDrawArrays(GL.GL_QUADS, 0, 4);
            gl.glEndList();
        }
    }

    /**
     * Builds the package model from frame.getTree() and a class model per entry of
     * frame.getPackageTrees(), adding their node counts into packageCount and classCount; those
     * counts size every per-package and per-class buffer allocated afterwards in init.
     */
    private void initModels() {
        packageModel = new TreeMapModel(frame.getTree());
        packageCount = packageModel.getNodes().length;
        manyPackages = packageCount > 100;
        // Layout choices 1 to 7; any other value falls back to BinaryTreeLayout.
        if (AppConfig.useTreemapLayoutAlgorithm.getValue() == 1) {
            packageLayout = new BinaryTreeLayout();
        } else if (AppConfig.useTreemapLayoutAlgorithm.getValue() == 2) {
            packageLayout = new PivotByMiddleLayout();
        } else if (AppConfig.useTreemapLayoutAlgorithm.getValue() == 3) {
            packageLayout = new PivotBySizeLayout();
        } else if (AppConfig.useTreemapLayoutAlgorithm.getValue() == 4) {
            packageLayout = new PivotBySplitSizeLayout();
        } else if (AppConfig.useTreemapLayoutAlgorithm.getValue() == 5) {
            packageLayout = new SliceAndDiceLayout();
        } else if (AppConfig.useTreemapLayoutAlgorithm.getValue() == 6) {
            packageLayout = new SquarifiedLayout();
        } else if (AppConfig.useTreemapLayoutAlgorithm.getValue() == 7) {
            packageLayout = new StripLayout();
        } else {
            packageLayout = new BinaryTreeLayout();
        }
        // Initial map capacity comes from the second element of the tree triple.
        classModels = new HashMap(((Integer) frame.getTree().second).intValue());
        for (String id : (Set<String>) frame.getPackageTrees().keySet()) {
            TreeNodeProvider model = new TreeMapModel((Triple) frame.getPackageTrees().get(id));
            classCount += model.getNodes().length;
            classModels.put(id, model);
        }
        manyClasses = classCount > 100;
        // The nested layout uses the same 1 to 7 mapping as the package layout, with the same
        // BinaryTreeLayout fallback.
        if (AppConfig.useNestedTreemapLayoutAlgorithm.getValue() == 1) {
            classLayout = new BinaryTreeLayout();
        } else if (AppConfig.useNestedTreemapLayoutAlgorithm.getValue() == 2) {
            classLayout = new PivotByMiddleLayout();
        } else if (AppConfig.useNestedTreemapLayoutAlgorithm.getValue() == 3) {
            classLayout = new PivotBySizeLayout();
        } else if (AppConfig.useNestedTreemapLayoutAlgorithm.getValue() == 4) {
            classLayout = new PivotBySplitSizeLayout();
        } else if (AppConfig.useNestedTreemapLayoutAlgorithm.getValue() == 5) {
            classLayout = new SliceAndDiceLayout();
        } else if (AppConfig.useNestedTreemapLayoutAlgorithm.getValue() == 6) {
            classLayout = new SquarifiedLayout();
        } else if (AppConfig.useNestedTreemapLayoutAlgorithm.getValue() == 7) {
            classLayout = new StripLayout();
        } else {
            classLayout = new BinaryTreeLayout();
        }
        // graphLayout stays empty until updateAnimation runs the first layout.
        graphLayout = new LayoutRegistry();
    }

    /**
     * Draws the Ctrl+P overlay in debug mode: eleven lines of display and timing settings over the
     * backdrop texture, laid out from the largest text bounds.
     */
    private void drawProfileOverlay(GL gl) {
        String[] lines = {" - Profile Mode - ",
            new StringBuilder("Resol:    ").append(Integer.toString(width)).append(" x ").append(Integer.toString(height)).toString(),
            new StringBuilder("Color Depth: ").append(frame.fullScreen ? Integer.toString(frame.bitDepth) : "n/a").toString(),
            new StringBuilder("Refresh Rate: ").append(frame.fullScreen ? Integer.toString(frame.refreshRate) : "n/a").toString(),
            "Buffer Mode: DB",
            "Frameskip:  OFF",
            new StringBuilder("MultiCore: ").append(AppConfig.multiCoreAvailable ? "ON" : "OFF").toString(),
            new StringBuilder("Shaders: ").append(AppConfig.useShaders ? "ON" : "OFF").toString(),
            new StringBuilder("VSynch: ").append(vsync ? "ON" : "OFF").toString(),
            new StringBuilder("Target  FPS:  ").append(frame.tickRate).toString(),
            new StringBuilder("Current FPS: ").append(decimalFormat.format(fps)).toString()};
        double maxWidth = 0.0;
        double maxHeight = 0.0;
        Rectangle2D bounds = null;
        // The widest and tallest lines set the backdrop width and a line pitch of 1.3 times the
        // tallest height.
        for (int i = 0; i < lines.length; i++) {
            bounds = textRenderer.getBounds(lines[i]);
            if (bounds.getWidth() > maxWidth) {
                maxWidth = bounds.getWidth();
            }
            if (bounds.getHeight() > maxHeight) {
                maxHeight = bounds.getHeight();
            }
        }
        int border = (int) (0.005 * frame.width);
        gl.glLoadIdentity();
        GlShapes.drawTexture(gl, overlayTexture, border, border, (int) maxWidth + border, (int) (1.3F * maxHeight * lines.length + maxHeight * 0.5D) + border);
        float red = Color.CYAN.getRed() / 255.0F;
        float green = Color.CYAN.getGreen() / 255.0F;
        float blue = Color.CYAN.getBlue() / 255.0F;
        // Each line is moved down one pitch before it is drawn, so the first baseline sits 1.25
        // pitches below the margin; the title gets an extra 0.3 of the tallest height below it.
        int y = border + (int) (1.3F * maxHeight / 4.0);
        textRenderer.setColor(red, green, blue, 1.0F);
        // TextRenderer text must sit between beginRendering and endRendering; flush pushes out
        // what it has queued.
        textRenderer.beginRendering(width, height);
        for (int i = 0; i < lines.length; i++) {
            y = (int) (y + 1.3F * maxHeight);
            GlShapes.drawText(gl, height, textRenderer, lines[i], border + border / 2, y);
            if (i == 0) {
                y = (int) (y + maxHeight * 0.3);
            }
        }
        textRenderer.endRendering();
        textRenderer.flush();
    }

    @Override
    public final void takeScreenshot() {
        Thread screenshotThread = new Thread(new ScreenshotTask(this));
        screenshotThread.setPriority(Thread.NORM_PRIORITY);
        screenshotThread.start();
    }

    @Override
    public final void stop() {
        Thread stopThread = new Thread(new CloseTask(this));
        stopThread.setPriority(Thread.NORM_PRIORITY);
        stopThread.start();
    }

    /**
     * Stops the loop threads before deleting GL objects. In multi-core mode it waits 50 ms so the
     * scene thread can notice. It runs inside display with the context current, and only after
     * init, since it clears the outline buffers without null checks. Label lists exist only when
     * their counts exceed 100, hence the guards.
     */
    private void disposeResources(GL gl) {
        if (AppConfig.multiCoreAvailable) {
            sceneThreadReady = false;
        }
        // Ends the run loop: run checks this after display returns, so no later frame starts.
        running = false;
        if (AppConfig.multiCoreAvailable) {
            try {
                TimeUnit.MILLISECONDS.sleep(50L);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        if (AppConfig.multiCoreAvailable) {
            sceneThread = null;
        }
        renderThread = null;
        // The outline buffers are cleared and dropped only after their lists are deleted, since
        // the delete loops read the names from them.
        deletePackageOutlineLists(gl);
        packageOutlineLists.clear();
        packageOutlineLists = null;
        deleteClassOutlineLists(gl);
        classOutlineLists.clear();
        classOutlineLists = null;
        if (manyPackages) {
            deletePackageLabelLists(gl);
            packageLabelLists.clear();
            packageLabelLists = null;
        }
        if (manyClasses) {
            deleteClassLabelLists(gl);
            classLabelLists.clear();
            classLabelLists = null;
        }
        // The shared node list and the select buffer go next, then the effect resources that match
        // the shader mode chosen in initScene.
        for (int i = 0; i < nodeLists.length; i++) {
            gl.glDeleteLists(nodeLists[i], 1);
        }
        if (selectBuffer != null) {
            selectBuffer.clear();
            selectBuffer = null;
        }
        if (!AppConfig.useShaders) {
            plasma.release();
        } else {
            postProcessor.dispose(gl);
        }
        gl.glDeleteLists(particles.displayList, 1);
        if (particles.texture != null) {
            particles.texture.dispose();
        }
        overlayTexture.dispose();
        textRenderer.dispose();
        if (logoTexture != null) {
            logoTexture.dispose();
        }
        if (nodeTexture != null) {
            nodeTexture.dispose();
        }
        if (openglTexture != null) {
            openglTexture.dispose();
        }
        if (noiseTexture != null) {
            noiseTexture.dispose();
        }
        graphLayout.clear();
        graphLayout = null;
        // The canvas stops receiving GL and input callbacks before the window is released.
        removeGLEventListener(this);
        removeMouseListener(this);
        removeMouseMotionListener(this);
        removeMouseWheelListener(this);
        removeKeyListener(this);
        // Full screen restores the display mode before leaving it; a windowed frame is disposed
        // instead. Both paths end in VisualizationFrame.exit(0).
        if (frame.fullScreen) {
            VisualizationFrame.restoreDisplayMode();
            VisualizationFrame.exitFullScreen();
        } else {
            frame.dispose();
        }
        VisualizationFrame.exit(0);
    }

    /**
     * Frame loop. It runs until running is cleared, which disposeResources does. In single-core
     * mode it advances the animation itself; in multi-core mode it only resumes or pauses the
     * scene thread under this object's lock. After display() it sleeps away the rest of
     * frameNanos.
     */
    @Override
    public final void run() {
        // late carries oversleep into the next frame, skips counts frames with no time left, and
        // slippage accumulates the overrun of those frames.
        long late = 0L;
        int skips = 0;
        long slippage = 0L;
        startNanos = System.nanoTime();
        long beforeNanos = startNanos;
        running = true;
        while (running) {
            if (!AppConfig.multiCoreAvailable) {
                if (animating) {
                    updateAnimation();
                }
            } else {
                synchronized (this) {
                    if (animating) {
                        if (sceneThread.isSignaled()) {
                            sceneThread.resumeWork();
                        } else {
                            pauseFrames();
                        }
                    }
                }
            }
            display();
            frameCount++;
            long afterNanos = System.nanoTime();
            // Once more than 1000 ms have passed since the last update, fps becomes the frames
            // drawn since then, capped at frame.tickRate: 58 frames in the window give 58, while
            // 75 with a tick rate of 60 give 60.
            if ((afterNanos - lastFpsNanos) / 1000000L > 1000L) {
                fps = frameCount - lastFrameCount;
                if (fps > frame.tickRate) {
                    fps = frame.tickRate;
                }
                lastFrameCount = frameCount;
                lastFpsNanos = afterNanos;
            }
            // sleep for what is left of the frame, compensating for oversleeping in the previous frame
            long sleepStartNanos = System.nanoTime();
            // Worked through: with frameNanos at 16,666,667, a frame that took 10 ms after a 1 ms
            // oversleep sleeps about 5.67 ms; if it then wakes 0.2 ms late, late becomes 0.2 ms
            // for the next frame.
            long sleep = frameNanos - (sleepStartNanos - beforeNanos) - late;
            if (sleep > 0L) {
                try {
                    TimeUnit.NANOSECONDS.sleep(sleep);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                late = System.nanoTime() - sleepStartNanos - sleep;
            } else {
                // No time left: the overrun goes into slippage, late resets, and on every 16th
                // such frame the thread yields once so other threads get a turn.
                slippage -= sleep;
                late = 0L;
                skips++;
                if (skips >= 16) {
                    Thread.yield();
                    skips = 0;
                }
            }
            beforeNanos = System.nanoTime();
            // Slippage is reduced by at most two frame lengths per iteration while it exceeds one
            // frame.
            for (int i = 0; slippage > frameNanos && i < 2; i++) {
                slippage -= frameNanos;
            }
        }
    }

    /**
     * Pause locks this object, the same lock run() takes before checking the scene thread. Resume
     * is called by the SceneThread while it holds its own lock, so it takes no lock: taking this
     * one there would deadlock against run().
     */
    private synchronized void pauseFrames() {
        if (!paused) {
            paused = true;
        }
    }

    final void resumeFrames() {
        if (paused) {
            paused = false;
        }
    }

    /**
     * Derives the layer weights from zoom, runs any pending layout, and advances effects, rotation
     * and zoom sounds; run calls it each frame only in single-core mode. Zoom 0.5 gives treemap
     * 0.5, nested 0.5, graph 1 and graphAlpha 0; zoom 2 gives treemap 0, nested 1, transition 0.5,
     * graph 0.5 and graphAlpha 1; zoom 3 or more gives graph 0 and graphAlpha 1, the graph-only
     * view.
     */
    final void updateAnimation() {
        treemapWeight = 1.0F - zoom;
        if (treemapWeight < 0.0F) {
            treemapWeight = 0.0F;
        }
        if (treemapWeight > 1.0F) {
            treemapWeight = 1.0F;
        }
        nestedWeight = zoom;
        if (nestedWeight < 0.0F) {
            nestedWeight = 0.0F;
        }
        if (nestedWeight > 1.0F) {
            nestedWeight = 1.0F;
        }
        // transitionWeight runs from 0 at zoom 1 to 1 at zoom 3.
        transitionWeight = (zoom - 1.0F) / 2.0F;
        if (transitionWeight < 0.0F) {
            transitionWeight = 0.0F;
        }
        if (transitionWeight > 1.0F) {
            transitionWeight = 1.0F;
        }
        graphWeight = 1.0F - transitionWeight;
        if (graphWeight < 0.0F) {
            graphWeight = 0.0F;
        }
        if (graphWeight > 1.0F) {
            graphWeight = 1.0F;
        }
        // graphAlpha rises twelve times as fast as graphWeight falls: at zoom 1.05 graphWeight is
        // 0.975 and graphAlpha 0.3, and it reaches 1 once zoom passes about 1.17.
        graphAlpha = -12.0F * (graphWeight - 1.0F);
        if (graphAlpha < 0.0F) {
            graphAlpha = 0.0F;
        }
        if (graphAlpha > 1.0F) {
            graphAlpha = 1.0F;
        }
        if (needsLayout) {
            // The rebuild flags are lowered before the layout so display neither recompiles quads
            // nor draws the graph from bounds still being changed; they go back up only after
            // every layout step is done.
            rebuildPackageRects = false;
            rebuildClassRects = false;
            rebuildEdges = false;
            // Packages fill the whole viewport, then each package's class model is laid out inside
            // that package's rectangle, looked up by the package node's label.
            packageLayout.layout(packageModel, new Rectangle2D.Double(0.0D, 0.0D, width, height));
            TreeNode[] pkgNodes = packageModel.getNodes();
            TreeNode pkgNode = null;
            TreeNode classNode = null;
            for (int i = 0; i < pkgNodes.length; i++) {
                pkgNode = pkgNodes[i];
                double pkgX = pkgNode.bounds.x;
                double pkgY = pkgNode.bounds.y;
                double pkgW = pkgNode.bounds.width;
                double pkgH = pkgNode.bounds.height;
                classNode = pkgNodes[i];
                classLayout.layout((TreeNodeProvider) classModels.get(classNode.label), new Rectangle2D.Double(pkgX, pkgY, pkgW, pkgH));
            }
            graphLayout.clear();
            // Graph clusters are built per package with the two size arguments set to 8/270 of the
            // node texture width and height; a 256-pixel texture gives about 7.6.
            graphLayout.layoutClusters(frame.getPackageTrees(), packageModel, 8.0F * nodeTexture.getImageWidth() / 270.0F, 8.0F * nodeTexture.getImageHeight() / 270.0F);
            // A spot-circle animation still in progress is restarted with the new viewport size.
            if (AppConfig.useShaders && !postProcessor.isFinished()) {
                postProcessor.startSpotCircle(width, height, width / 2.0F, height / 2.0F, -10.0F, false);
            }
            needsLayout = false;
            rebuildPackageRects = true;
            rebuildClassRects = true;
            rebuildEdges = true;
        }
        if (AppConfig.useFunkyEffects.getValue()) {
            PlasmaEffect.cycleColor(clearColor);
            particles.update();
            if (!AppConfig.useShaders) {
                PlasmaEffect.cycleColor(backgroundColor);
                plasma.nextFrame();
            } else {
                postProcessor.advancePlasma();
            }
            colorPhase += 0.25F;
            pulseAngle += 0.3F;
            // pulseRadius moves by pulseStep each step; starting at 10 and falling by 0.01, it
            // passes below 8 after about 200 steps and then turns back, overshooting the band by
            // at most one step.
            pulseRadius -= pulseStep;
            if (pulseRadius < 8.0D || pulseRadius > 12.0D) {
                pulseStep = -pulseStep;
            }
        }
        if (AppConfig.useShaders) {
            // The spot circle only starts advancing after run has counted 80 frames.
            if (frameCount > 80L) {
                postProcessor.advanceSpotCircle();
            }
            if (AppConfig.useBumpEffectOnTreemaps.getValue()) {
                postProcessor.advanceBump();
            } else if (AppConfig.useVoronoiCellEffect.getValue() || AppConfig.useVoronoiBlobEffect.getValue()) {
                postProcessor.advanceVoronoi();
            }
        }
        if (spinZ || spinXyz) {
            rotation += spinDirection * 2.0F;
        }
        // Each zoom sound plays once per entry into a weight band, only for the matching zoom
        // direction and only when not already playing. nestedWeight between 0.01 and 0.05 means
        // zoom in that range; graphWeight between 0.95 and 0.99 means zoom between 1.02 and 1.1;
        // graphWeight between 0.01 and 0.05 means zoom between 2.9 and 2.98.
        if (AppConfig.useSoundEngine.getValue()) {
            if (nestedWeight > 0.01F && nestedWeight < 0.05F && !zoomIn1Fired) {
                zoomIn1Fired = true;
                if (zoomingIn && !frame.getSampleData().isPlaying("ZoomIn-Level1")) {
                    frame.getSampleData().rewind("ZoomIn-Level1");
                    frame.getSampleData().setVolume("ZoomIn-Level1", AppConfig.soundVolume.getValue());
                    frame.getSampleData().play("ZoomIn-Level1");
                }
            }
            // Crossing this band plays the Level2 zoom-in sound when zooming in and the Level1
            // zoom-out sound when zooming out.
            if (graphWeight > 0.95F && graphWeight < 0.99F && !zoomIn2Fired) {
                zoomIn2Fired = true;
                if (zoomingIn) {
                    if (!frame.getSampleData().isPlaying("ZoomIn-Level2")) {
                        frame.getSampleData().rewind("ZoomIn-Level2");
                        frame.getSampleData().setVolume("ZoomIn-Level2", AppConfig.soundVolume.getValue());
                        frame.getSampleData().play("ZoomIn-Level2");
                    }
                } else if (!frame.getSampleData().isPlaying("ZoomOut-Level1")) {
                    frame.getSampleData().rewind("ZoomOut-Level1");
                    frame.getSampleData().setVolume("ZoomOut-Level1", AppConfig.soundVolume.getValue());
                    frame.getSampleData().play("ZoomOut-Level1");
                }
            }
            if (graphWeight > 0.01F && graphWeight < 0.05F && !zoomOut1Fired) {
                zoomOut1Fired = true;
                if (!zoomingIn && !frame.getSampleData().isPlaying("ZoomOut-Level2")) {
                    frame.getSampleData().rewind("ZoomOut-Level2");
                    frame.getSampleData().setVolume("ZoomOut-Level2", AppConfig.soundVolume.getValue());
                    frame.getSampleData().play("ZoomOut-Level2");
                }
            }
        }
    }

    /**
     * Frames the whole viewport with four 5-pixel black lines and a white fill, all at the given
     * alpha; display calls it first in each treemap layer so the rectangles sit on it.
     */
    private void drawBorder(GL gl, float alpha) {
        GlShapes.drawLine(gl, 0.0D, 0.0D, width, 0.0D, 5.0F, alpha, Color.BLACK);
        GlShapes.drawLine(gl, 0.0D, 0.0D, 0.0D, height, 5.0F, alpha, Color.BLACK);
        GlShapes.drawLine(gl, width, 0.0D, width, height, 5.0F, alpha, Color.BLACK);
        GlShapes.drawLine(gl, 0.0D, height, width, height, 5.0F, alpha, Color.BLACK);
        GlShapes.fillRect(gl, width, height, alpha, Color.WHITE);
    }

    /**
     * Generates one display-list name per package, in package-model order, into a direct buffer;
     * the final rewind returns its position to 0 after the puts.
     */
    private void allocPackageOutlineLists(GL gl) {
        packageOutlineLists = BufferUtil.newIntBuffer(packageCount);
        for (int i = 0; i < packageCount; i++) {
            packageOutlineLists.put(gl.glGenLists(1));
        }
        packageOutlineLists.rewind();
    }

    /**
     * Deletes each package list's contents; the names stay in the buffer and buildPackageOutlines
     * recompiles into them.
     */
    private void deletePackageOutlineLists(GL gl) {
        for (int i = 0; i < packageCount; i++) {
            gl.glDeleteLists(packageOutlineLists.get(i), 1);
        }
    }

    /**
     * Compiles one filled quad per package rectangle, inset 0.75 at the top and left only: bounds
     * (10, 20, 100, 50) give x from 10.75 to 110 and y from 20.75 to 70, leaving a gap to the
     * neighbour's inset edge.
     */
    private void buildPackageOutlines(GL gl) {
        deletePackageOutlineLists(gl);
        TreeNode[] pkgNodes = packageModel.getNodes();
        TreeNode pkgNode = null;
        for (int i = 0; i < pkgNodes.length; i++) {
            pkgNode = pkgNodes[i];
            double pkgX = pkgNode.bounds.x;
            double pkgY = pkgNode.bounds.y;
            double pkgW = pkgNode.bounds.width;
            double pkgH = pkgNode.bounds.height;
            double x = pkgX + 0.75D;
            double y = pkgY + 0.75D;
            double w = pkgW - 0.75D;
            double h = pkgH - 0.75D;
            gl.glNewList(packageOutlineLists.get(i), GL.GL_COMPILE);
            // GL copies the array data into the display list when it is compiled, so the shared
            // GlShapes.vertexBuffer can be refilled with the next package's 8 floats.
            GlShapes.vertexBuffer.put(new float[]{(float) x, (float) (y + h), (float) (x + w), (float) (y + h), (float) (x + w), (float) y, (float) x, (float) y}).rewind();
            gl.glInterleavedArrays(GL.GL_V2F, 0, GlShapes.vertexBuffer);
            gl.glDrawArrays(GL.GL_QUADS, 0, 4);
            gl.glEndList();
        }
    }

    /**
     * Colours each package quad from blue to red by its count divided by the integer in the third
     * element of frame.getTree(); the i-th entry of the tree's first list is taken to belong to
     * the i-th package node. 30 against 120 gives intensity 0.25 and colour (0.25, 0, 0.75); a
     * divisor of 0 paints every package blue.
     */
    private void drawPackageFills(GL gl, float alpha) {
        // Blending uses source alpha, and the alpha test drops fragments whose alpha is 0.
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL.GL_GREATER, 0.0F);
        TreeNode[] pkgNodes = packageModel.getNodes();
        for (int i = 0; i < pkgNodes.length; i++) {
            ArrayList packages = (ArrayList) frame.getTree().first;
            float maxBugs = ((Integer) frame.getTree().third).intValue();
            float intensity;
            if (maxBugs != 0.0F) {
                intensity = ((Integer) ((Triple) packages.get(i)).third).intValue() / maxBugs;
            } else {
                intensity = 0.0F;
            }
            float r = 255.0F * intensity;
            float g = 0.0F;
            float b = 255.0F * (1.0F - intensity);
            gl.glColor4f(r / 255.0F, g, b / 255.0F, alpha);
            gl.glCallList(packageOutlineLists.get(i));
        }
        gl.glDisable(GL.GL_ALPHA_TEST);
        gl.glDisable(GL.GL_BLEND);
    }

    /**
     * Outlines every package rectangle with 4-pixel black lines on its exact bounds, without the
     * inset.
     */
    private void drawPackageBorders(GL gl, float alpha) {
        TreeNode[] pkgNodes = packageModel.getNodes();
        TreeNode pkgNode = null;
        for (int i = 0; i < pkgNodes.length; i++) {
            pkgNode = pkgNodes[i];
            double x = pkgNode.bounds.x;
            double y = pkgNode.bounds.y;
            double w = pkgNode.bounds.width;
            double h = pkgNode.bounds.height;
            GlShapes.drawLine(gl, x, y, x + w, y, 4.0F, alpha, Color.BLACK);
            GlShapes.drawLine(gl, x, y, x, y + h, 4.0F, alpha, Color.BLACK);
            GlShapes.drawLine(gl, x, y + h, x + w, y + h, 4.0F, alpha, Color.BLACK);
            GlShapes.drawLine(gl, x + w, y, x + w, y + h, 4.0F, alpha, Color.BLACK);
        }
    }

    /**
     * Overlays each package rectangle with either a shader effect or the tinted OpenGL logo
     * texture, using the same 0.75 inset and the same count colour as drawPackageFills.
     */
    private void drawPackageTextures(GL gl, float alpha) {
        TreeNode[] pkgNodes = packageModel.getNodes();
        for (int i = 0; i < pkgNodes.length; i++) {
            TreeNode pkgNode = pkgNodes[i];
            double pkgX = pkgNode.bounds.x;
            double pkgY = pkgNode.bounds.y;
            double pkgW = pkgNode.bounds.width;
            double pkgH = pkgNode.bounds.height;
            ArrayList packages = (ArrayList) frame.getTree().first;
            float maxBugs = ((Integer) frame.getTree().third).intValue();
            float intensity;
            if (maxBugs != 0.0F) {
                intensity = ((Integer) ((Triple) packages.get(i)).third).intValue() / maxBugs;
            } else {
                intensity = 0.0F;
            }
            int r = (int) (255.0F * intensity);
            int g = 0;
            int b = (int) (255.0F * (1.0F - intensity));
            Color tmpColor = new Color(r, g, b);
            // When this branch is not taken, display only calls this method because
            // texturedTreemaps is set, and that is the case in which openglTexture was loaded.
            // packageJitter exists whenever an effect is active with shaders.
            if ((AppConfig.useBumpEffectOnTreemaps.getValue() || AppConfig.useVoronoiCellEffect.getValue() || AppConfig.useVoronoiBlobEffect.getValue()) && AppConfig.useShaders) {
                // The effects are drawn at a third of the alpha normally, and at two thirds when
                // texturedTreemaps is set.
                float a = !AppConfig.texturedTreemaps ? alpha / 3.0F : alpha / 1.5F;
                if (AppConfig.useBumpEffectOnTreemaps.getValue()) {
                    // i + packageJitter[i] gives each rectangle its own effect offset.
                    postProcessor.drawBump(gl, (float) (pkgX + 0.75D), (float) (pkgY + 0.75D), (float) (pkgW - 0.75D), (float) (pkgH - 0.75D), a, AppConfig.useOldStyleLcdEffect.getValue(), i + packageJitter[i]);
                } else if (AppConfig.useVoronoiCellEffect.getValue() || AppConfig.useVoronoiBlobEffect.getValue()) {
                    postProcessor.drawVoronoi(gl, (float) (pkgX + 0.75D), (float) (pkgY + 0.75D), (float) (pkgW - 0.75D), (float) (pkgH - 0.75D), a, AppConfig.useOldStyleLcdEffect.getValue(), i + packageJitter[i]);
                }
            } else {
                // tmpColor only matters on this path, where it tints the texture.
                GlShapes.drawTintedTexture(gl, openglTexture, pkgX + 0.75D, pkgY + 0.75D, pkgW - 0.75D, pkgH - 0.75D, alpha, tmpColor);
            }
        }
    }

    /**
     * Label list names exist only with more than 100 packages; reshape compiles the label text
     * into them with the font for the current size.
     */
    private void allocPackageLabelLists(GL gl) {
        packageLabelLists = BufferUtil.newIntBuffer(packageCount);
        for (int i = 0; i < packageCount; i++) {
            packageLabelLists.put(gl.glGenLists(1));
        }
        packageLabelLists.rewind();
    }

    private void deletePackageLabelLists(GL gl) {
        for (int i = 0; i < packageCount; i++) {
            gl.glDeleteLists(packageLabelLists.get(i), 1);
        }
    }

    /**
     * Draws each package label centred in its rectangle. Bitmap text is not scaled by the
     * modelview matrix, so its pixel width is divided by 1 + zoom to express it in the scaled
     * units of the rectangle.
     */
    private void drawPackageLabels(GL gl, float alpha) {
        float red = labelColor.getRed() / 255.0F;
        float green = labelColor.getGreen() / 255.0F;
        float blue = labelColor.getBlue() / 255.0F;
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL.GL_GREATER, 0.0F);
        gl.glColor4f(red, green, blue, alpha);
        TreeNode[] pkgNodes = packageModel.getNodes();
        TreeNode pkgNode = null;
        int font = width <= 1500 && height <= 1500 ? width >= 500 && height >= 500 ? bitmapFonts[1] : bitmapFonts[0] : bitmapFonts[2];
        for (int i = 0; i < pkgNodes.length; i++) {
            pkgNode = pkgNodes[i];
            double pkgX = pkgNode.bounds.x;
            double pkgY = pkgNode.bounds.y;
            double pkgW = pkgNode.bounds.width;
            double pkgH = pkgNode.bounds.height;
            // Rectangle 200 wide, label 80 pixels, zoom 1: offset = 100 - 80 / 2 / 2 = 80. A label
            // wider than the rectangle is pinned to the left edge by the clamp below.
            double offset = pkgW / 2.0D - glut.glutBitmapLength(font, pkgNode.label) / (1.0F + zoom) / 2.0D;
            double x = pkgX + offset + 0.75D;
            if (x < pkgX) {
                x = pkgX;
            }
            // The baseline goes at the vertical middle of the rectangle.
            double y = pkgY + pkgH / 2.0D + 0.75D;
            gl.glRasterPos2d(x, y);
            if (manyPackages) {
                gl.glCallList(packageLabelLists.get(i));
            } else {
                glut.glutBitmapString(font, pkgNode.label);
            }
        }
        gl.glDisable(GL.GL_ALPHA_TEST);
        gl.glDisable(GL.GL_BLEND);
    }

    /**
     * One list name per class across all packages, in the nested package-then-class order that
     * every class loop here walks with its counter.
     */
    private void allocClassOutlineLists(GL gl) {
        classOutlineLists = BufferUtil.newIntBuffer(classCount);
        for (int i = 0; i < classCount; i++) {
            classOutlineLists.put(gl.glGenLists(1));
        }
        classOutlineLists.rewind();
    }

    private void deleteClassOutlineLists(GL gl) {
        for (int i = 0; i < classCount; i++) {
            gl.glDeleteLists(classOutlineLists.get(i), 1);
        }
    }

    /**
     * Same quads as buildPackageOutlines, one per class with the 0.75 inset; counter gives the
     * flat class index that links a class to its list.
     */
    private void buildClassOutlines(GL gl) {
        deleteClassOutlineLists(gl);
        TreeNode[] pkgNodes = packageModel.getNodes();
        TreeNode pkgNode = null;
        int counter = 0;
        for (int i = 0; i < pkgNodes.length; i++) {
            pkgNode = pkgNodes[i];
            TreeNode[] classNodes = ((TreeNodeProvider) classModels.get(pkgNode.label)).getNodes();
            for (int j = 0; j < classNodes.length; j++) {
                TreeNode classNode = classNodes[j];
                double classX = classNode.bounds.x;
                double classY = classNode.bounds.y;
                double classW = classNode.bounds.width;
                double classH = classNode.bounds.height;
                double x = classX + 0.75D;
                double y = classY + 0.75D;
                double w = classW - 0.75D;
                double h = classH - 0.75D;
                gl.glNewList(classOutlineLists.get(counter++), GL.GL_COMPILE);
                GlShapes.vertexBuffer.put(new float[]{(float) x, (float) (y + h), (float) (x + w), (float) (y + h), (float) (x + w), (float) y, (float) x, (float) y}).rewind();
                gl.glInterleavedArrays(GL.GL_V2F, 0, GlShapes.vertexBuffer);
                gl.glDrawArrays(GL.GL_QUADS, 0, 4);
                gl.glEndList();
            }
        }
    }

    /**
     * Colours each class from blue to red by its count divided by the package's total, the third
     * element of that package's triple; the j-th entry of the triple's list is taken to belong to
     * the j-th class node. A package total of 0 makes all its classes blue.
     */
    private void drawClassFills(GL gl, float alpha) {
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL.GL_GREATER, 0.0F);
        TreeNode[] pkgNodes = packageModel.getNodes();
        TreeNode pkgNode = null;
        int counter = 0;
        for (int i = 0; i < pkgNodes.length; i++) {
            pkgNode = pkgNodes[i];
            TreeNode[] classNodes = ((TreeNodeProvider) classModels.get(pkgNode.label)).getNodes();
            for (int j = 0; j < classNodes.length; j++) {
                Triple triple = (Triple) frame.getPackageTrees().get(pkgNodes[i].label);
                float packageBugs = ((Integer) triple.third).intValue();
                float intensity;
                if (packageBugs != 0.0F) {
                    intensity = ((Integer) ((Triple) ((ArrayList) triple.first).get(j)).third).intValue() / packageBugs;
                } else {
                    intensity = 0.0F;
                }
                gl.glColor4f(255.0F * intensity / 255.0F, 0.0F, 255.0F * (1.0F - intensity) / 255.0F, alpha);
                gl.glCallList(classOutlineLists.get(counter++));
            }
        }
        gl.glDisable(GL.GL_ALPHA_TEST);
        gl.glDisable(GL.GL_BLEND);
    }

    /**
     * Also allocates classLabels, which reshape fills with the short class names it compiles into
     * these lists.
     */
    private void allocClassLabelLists(GL gl) {
        classLabels = new String[classCount];
        classLabelLists = BufferUtil.newIntBuffer(classCount);
        for (int i = 0; i < classCount; i++) {
            classLabelLists.put(gl.glGenLists(1));
        }
        classLabelLists.rewind();
    }

    private void deleteClassLabelLists(GL gl) {
        for (int i = 0; i < classCount; i++) {
            gl.glDeleteLists(classLabelLists.get(i), 1);
        }
    }

    /**
     * Class counterpart of drawPackageTextures with a 0.5 inset; counter indexes classJitter and
     * advances only on the shader-effect path, which is the one that reads it.
     */
    private void drawClassTextures(GL gl, float alpha) {
        TreeNode[] pkgNodes = packageModel.getNodes();
        TreeNode pkgNode = null;
        int counter = 0;
        for (int i = 0; i < pkgNodes.length; i++) {
            pkgNode = pkgNodes[i];
            TreeNode[] classNodes = ((TreeNodeProvider) classModels.get(pkgNode.label)).getNodes();
            for (int j = 0; j < classNodes.length; j++) {
                TreeNode classNode = classNodes[j];
                double classX = classNode.bounds.x;
                double classY = classNode.bounds.y;
                double classW = classNode.bounds.width;
                double classH = classNode.bounds.height;
                Triple triple = (Triple) frame.getPackageTrees().get(pkgNodes[i].label);
                float packageBugs = ((Integer) triple.third).intValue();
                float intensity;
                if (packageBugs != 0.0F) {
                    intensity = ((Integer) ((Triple) ((ArrayList) triple.first).get(j)).third).intValue() / packageBugs;
                } else {
                    intensity = 0.0F;
                }
                int r = (int) (255.0F * intensity);
                int g = 0;
                int b = (int) (255.0F * (1.0F - intensity));
                Color tmpColor = new Color(r, g, b);
                if ((AppConfig.useBumpEffectOnTreemaps.getValue() || AppConfig.useVoronoiCellEffect.getValue() || AppConfig.useVoronoiBlobEffect.getValue()) && AppConfig.useShaders) {
                    float a = !AppConfig.texturedTreemaps ? alpha / 3.0F : alpha / 1.5F;
                    if (AppConfig.useBumpEffectOnTreemaps.getValue()) {
                        postProcessor.drawBump(gl, (float) (classX + 0.5D), (float) (classY + 0.5D), (float) (classW - 0.5D), (float) (classH - 0.5D), a, AppConfig.useOldStyleLcdEffect.getValue(), counter + classJitter[counter]);
                    } else if (AppConfig.useVoronoiCellEffect.getValue() || AppConfig.useVoronoiBlobEffect.getValue()) {
                        postProcessor.drawVoronoi(gl, (float) (classX + 0.5D), (float) (classY + 0.5D), (float) (classW - 0.5D), (float) (classH - 0.5D), a, AppConfig.useOldStyleLcdEffect.getValue(), counter + classJitter[counter]);
                    }
                    counter++;
                } else {
                    GlShapes.drawTintedTexture(gl, openglTexture, classX + 0.5D, classY + 0.5D, classW - 0.5D, classH - 0.5D, alpha, tmpColor);
                }
            }
        }
    }

    /**
     * Centres each class name in its rectangle like the package labels, with a 0.5 offset. A class
     * name is its full label minus the package label and one separator: package a.b and class
     * a.b.Foo give Foo. With many classes the cached name is used for centring and the compiled
     * list for drawing, so reshape must have run.
     */
    private void drawClassLabels(GL gl, float alpha) {
        float red = labelColor.getRed() / 255.0F;
        float green = labelColor.getGreen() / 255.0F;
        float blue = labelColor.getBlue() / 255.0F;
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL.GL_GREATER, 0.0F);
        gl.glColor4f(red, green, blue, alpha);
        TreeNode[] pkgNodes = packageModel.getNodes();
        TreeNode pkgNode = null;
        int font = width <= 1500 && height <= 1500 ? width >= 500 && height >= 500 ? bitmapFonts[1] : bitmapFonts[0] : bitmapFonts[2];
        int counter = 0;
        for (int i = 0; i < pkgNodes.length; i++) {
            pkgNode = pkgNodes[i];
            TreeNode[] classNodes = ((TreeNodeProvider) classModels.get(pkgNode.label)).getNodes();
            for (int j = 0; j < classNodes.length; j++) {
                TreeNode classNode = classNodes[j];
                double classX = classNode.bounds.x;
                double classY = classNode.bounds.y;
                double classW = classNode.bounds.width;
                double classH = classNode.bounds.height;
                String label = manyClasses ? classLabels[counter] : classNodes[j].label.substring(pkgNodes[i].label.length() + 1, classNodes[j].label.length());
                double offset = classW / 2.0D - glut.glutBitmapLength(font, label) / (1.0F + zoom) / 2.0D;
                double x = classX + offset + 0.5D;
                if (x < classX) {
                    x = classX;
                }
                double y = classY + classH / 2.0D + 0.5D;
                gl.glRasterPos2d(x, y);
                if (manyClasses) {
                    gl.glCallList(classLabelLists.get(counter));
                    counter++;
                } else {
                    glut.glutBitmapString(font, label);
                }
            }
        }
        gl.glDisable(GL.GL_ALPHA_TEST);
        gl.glDisable(GL.GL_BLEND);
    }

    /**
     * Draws each package's cluster bounding box with both diagonals, 2 pixels wide at graphAlpha,
     * shifted so the box is centred in the package rectangle: rectangle x 100, width 200, cluster
     * minX -30 and maxX 70 give offsetX = 100 + 30 + 50 = 180, so the box spans 150 to 250.
     */
    private void drawGraphBounds(GL gl) {
        TreeNode[] pkgNodes = packageModel.getNodes();
        TreeNode pkgNode = null;
        for (int i = 0; i < packageCount; i++) {
            pkgNode = pkgNodes[i];
            double x = pkgNode.bounds.x;
            double y = pkgNode.bounds.y;
            double w = pkgNode.bounds.width;
            double h = pkgNode.bounds.height;
            Quad pkgBounds = graphLayout.getBounds(pkgNode.label);
            float minX = ((Float) pkgBounds.first).floatValue();
            float minY = ((Float) pkgBounds.second).floatValue();
            float maxX = ((Float) pkgBounds.third).floatValue();
            float maxY = ((Float) pkgBounds.fourth).floatValue();
            double offsetX = x + (-minX + (w - (maxX - minX)) / 2.0D);
            double offsetY = y + (-minY + (h - (maxY - minY)) / 2.0D);
            GlShapes.drawLine(gl, offsetX + minX, offsetY + minY, offsetX + minX + (maxX - minX), offsetY + minY, 2.0F, graphAlpha, Color.BLACK);
            GlShapes.drawLine(gl, offsetX + minX + (maxX - minX), offsetY + minY, offsetX + minX + (maxX - minX), offsetY + minY + (maxY - minY), 2.0F, graphAlpha, Color.BLACK);
            GlShapes.drawLine(gl, offsetX + minX, offsetY + minY, offsetX + minX, offsetY + minY + (maxY - minY), 2.0F, graphAlpha, Color.BLACK);
            GlShapes.drawLine(gl, offsetX + minX, offsetY + minY + (maxY - minY), offsetX + minX + (maxX - minX), offsetY + minY + (maxY - minY), 2.0F, graphAlpha, Color.BLACK);
            GlShapes.drawLine(gl, offsetX + minX, offsetY + minY, offsetX + maxX, offsetY + maxY, 2.0F, graphAlpha, Color.BLACK);
            GlShapes.drawLine(gl, offsetX + minX, offsetY + minY + (maxY - minY), offsetX + minX + (maxX - minX), offsetY + minY, 2.0F, graphAlpha, Color.BLACK);
        }
    }

    /**
     * For each package, draws the edges with arrow heads, then the node sprites, then optional
     * node names, all shifted by the centring offset used in drawGraphBounds; with a pick pending
     * it also redraws the nodes in selection mode. The modelview matrix still holds the pan, zoom
     * and rotation set in display, so both passes match the screen.
     */
    private void drawGraph(GL gl) {
        TreeNode[] pkgNodes = packageModel.getNodes();
        for (int i = 0; i < packageCount; i++) {
            TreeNode pkgNode = pkgNodes[i];
            double x = pkgNode.bounds.x;
            double y = pkgNode.bounds.y;
            double w = pkgNode.bounds.width;
            double h = pkgNode.bounds.height;
            String pkgName = pkgNode.label;
            LayoutGraph layout = (LayoutGraph) graphLayout.layouts.get(pkgName);
            Quad pkgBounds = graphLayout.getBounds(pkgName);
            float minX = ((Float) pkgBounds.first).floatValue();
            float minY = ((Float) pkgBounds.second).floatValue();
            float maxX = ((Float) pkgBounds.third).floatValue();
            float maxY = ((Float) pkgBounds.fourth).floatValue();
            double offsetX = x + (-minX + (w - (maxX - minX)) / 2.0D);
            double offsetY = y + (-minY + (h - (maxY - minY)) / 2.0D);
            float gAlpha = graphAlpha;
            // Edge width is defaultEdgeSize times the link weight; edges are drawn before nodes so
            // the sprites cover their ends.
            for (Link link : (Collection<Link>) layout.edges) {
                GraphNode fromNode = link.from;
                GraphNode toNode = link.to;
                double fromX = fromNode.getX() + offsetX;
                double fromY = fromNode.getY() + offsetY;
                double toX = toNode.getX() + offsetX;
                double toY = toNode.getY() + offsetY;
                Color edgeColor = link.color;
                GlShapes.drawLine(gl, fromX, fromY, toX, toY, AppConfig.defaultEdgeSize.getValue() * link.weight, gAlpha, edgeColor);
                // The inset scales half the sprite size by the target node's size over 270 and the
                // link weight, at least 0.35: a 256-pixel sprite, node size 270 and weight 0.2
                // give 0.35 * 128 = 44.8 pixels back along the edge.
                double insetScale = (double) (toNode.getSize() / 270.0F) * (link.weight > 0.35F ? link.weight : 0.35F);
                double halfWidth = nodeTexture.getImageWidth() / 2.0D;
                double halfHeight = nodeTexture.getImageHeight() / 2.0D;
                double angle = Math.atan2(toY - fromY, toX - fromX);
                // pull the arrow head back to the rim of the target node
                double insetX = insetScale * halfWidth * Math.cos(angle);
                double insetY = insetScale * halfHeight * Math.sin(angle);
                toX -= insetX;
                toY -= insetY;
                drawArrowHead(gl, toX, toY, AppConfig.defaultEdgeSize.getValue() * link.weight, gAlpha, edgeColor, angle);
            }
            Collection nodes = layout.nodes.values();
            String name = pkgName;
            float gAlpha2 = graphAlpha;
            gl.glEnable(GL.GL_BLEND);
            gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GL.GL_ALPHA_TEST);
            gl.glAlphaFunc(GL.GL_GREATER, 0.0F);
            gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
            Texture lastTexture = null;
            for (GraphNode node : (Collection<GraphNode>) nodes) {
                Texture tex = nodeTexture;
                float size = node.getSize() / 270.0F;
                Color nodeColor = node.getColor();
                // A node with exactly one edge takes that edge's colour and is scaled by its
                // weight, at least 0.35; the node named after the package is then recoloured red
                // whatever its edges.
                if (node.getEdges().size() == 1) {
                    Link edge = (Link) node.getEdges().values().toArray()[0];
                    size *= (edge.weight > 0.35F ? edge.weight : 0.35F);
                    nodeColor = edge.color;
                }
                double halfWidth = tex.getImageWidth() / 2.0D;
                double halfHeight = tex.getImageHeight() / 2.0D;
                if (node.getName().equals(name)) {
                    nodeColor = AppConfig.legendColorRed;
                }
                // The texture is bound only when it changes; every node uses nodeTexture, so it is
                // bound once per package.
                if (lastTexture != tex) {
                    if (lastTexture != null) {
                        lastTexture.disable();
                    }
                    tex.bind();
                    tex.enable();
                }
                double nx = node.getX() + offsetX;
                double ny = node.getY() + offsetY;
                // Node alpha is graphAlpha scaled by the node's own weight.
                float nAlpha = gAlpha2 * node.getWeight();
                float cR = nodeColor.getRed() / 255.0F;
                float cG = nodeColor.getGreen() / 255.0F;
                float cB = nodeColor.getBlue() / 255.0F;
                gl.glColor4f(cR, cG, cB, nAlpha);
                gl.glPushMatrix();
                // halfWidth equals half the image width, so the first translate lands on the node
                // position. The quad is then scaled by size and re-centred, which draws the sprite
                // centred on the node. A size of 1 (getSize 270) draws the image at full size.
                gl.glTranslated(nx - halfWidth + tex.getImageWidth() / 2.0F, ny - halfHeight + tex.getImageHeight() / 2.0F, 0.0D);
                gl.glScalef(size, size, 0.0F);
                gl.glTranslatef(-(tex.getImageWidth() / 2.0F), -(tex.getImageHeight() / 2.0F), 0.0F);
                gl.glCallList(nodeLists[0]);
                gl.glPopMatrix();
                lastTexture = tex;
            }
            if (lastTexture != null) {
                lastTexture.disable();
            }
            // Names are drawn in magenta at the node position itself, with no offset for the
            // sprite.
            if (AppConfig.useNetworkGraphLegends.getValue()) {
                int font = width <= 1500 && height <= 1500 ? width >= 500 && height >= 500 ? bitmapFonts[1] : bitmapFonts[0] : bitmapFonts[2];
                for (GraphNode node : (Collection<GraphNode>) nodes) {
                    double nx = node.getX() + offsetX;
                    double ny = node.getY() + offsetY;
                    float cR = Color.MAGENTA.getRed() / 255.0F;
                    float cG = Color.MAGENTA.getGreen() / 255.0F;
                    float cB = Color.MAGENTA.getBlue() / 255.0F;
                    gl.glColor4f(cR, cG, cB, gAlpha2);
                    gl.glRasterPos2d(nx, ny);
                    glut.glutBitmapString(font, node.getName());
                }
            }
            gl.glDisable(GL.GL_ALPHA_TEST);
            gl.glDisable(GL.GL_BLEND);
            if (pickRequested) {
                // render the nodes once more in selection mode to find the one under the mouse
                Collection pickNodes = layout.nodes.values();
                // The selection buffer is reset and registered before switching to GL_SELECT, as
                // GL requires.
                selectBuffer.clear();
                gl.glSelectBuffer(selectBuffer.capacity(), selectBuffer);
                gl.glRenderMode(GL.GL_SELECT);
                gl.glInitNames();
                gl.glMatrixMode(GL.GL_PROJECTION);
                gl.glPushMatrix();
                gl.glLoadIdentity();
                gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
                // gluPickMatrix narrows the projection to the pickW x pickH box at the pointer; y
                // is flipped with viewport[3] because mouse y counts down from the top while GL
                // window y counts up. The ortho that follows is the one reshape sets.
                glu.gluPickMatrix(pickX, viewport[3] - pickY, pickW, pickH, viewport, 0);
                gl.glOrtho(0.0D, width, height, 0.0D, -1.0D, 1.0D);
                gl.glMatrixMode(GL.GL_MODELVIEW);
                gl.glPushName(1);
                Texture lastPickTexture = null;
                for (GraphNode node : (Collection<GraphNode>) pickNodes) {
                    // Each node is named by its index so a hit maps back through
                    // graphLayout.nodesByIndex.
                    gl.glLoadName(node.getIndex());
                    Texture tex = nodeTexture;
                    float size = node.getSize() / 270.0F;
                    if (node.getEdges().size() == 1) {
                        Link edge = (Link) node.getEdges().values().toArray()[0];
                        size *= (edge.weight > 0.35F ? edge.weight : 0.35F);
                    }
                    double halfWidth = tex.getImageWidth() / 2.0D;
                    double halfHeight = tex.getImageHeight() / 2.0D;
                    if (lastPickTexture != tex) {
                        if (lastPickTexture != null) {
                            lastPickTexture.disable();
                        }
                        tex.bind();
                        tex.enable();
                    }
                    double nx = node.getX() + offsetX;
                    double ny = node.getY() + offsetY;
                    gl.glPushMatrix();
                    gl.glTranslated(nx - halfWidth + tex.getImageWidth() / 2.0F, ny - halfHeight + tex.getImageHeight() / 2.0F, 0.0D);
                    gl.glScalef(size, size, 0.0F);
                    gl.glTranslatef(-(tex.getImageWidth() / 2.0F), -(tex.getImageHeight() / 2.0F), 0.0F);
                    gl.glCallList(nodeLists[0]);
                    gl.glPopMatrix();
                    lastPickTexture = tex;
                }
                if (lastPickTexture != null) {
                    lastPickTexture.disable();
                }
                gl.glPopName();
                gl.glMatrixMode(GL.GL_PROJECTION);
                gl.glPopMatrix();
                gl.glMatrixMode(GL.GL_MODELVIEW);
                gl.glFlush();
                // Returning to GL_RENDER yields the hit count. Each hit record holds the name
                // count, two depth values and then the names, so get(3) is the first name of the
                // first record, not necessarily the nearest node.
                int hits = gl.glRenderMode(GL.GL_RENDER);
                if (hits > 0) {
                    // A hit in a later package overwrites this one; filling hoveredName and
                    // hoveredLabel is what mouseMoved waits for.
                    hoveredNode = (GraphNode) ((HashMap) graphLayout.nodesByIndex.get(name)).get(selectBuffer.get(3));
                    hoveredName = hoveredNode.getName();
                    hoveredLabel = hoveredNode.getLabel();
                }
            }
        }
        // The request is cleared once, after every package has been tried.
        pickRequested = false;
    }

    /**
     * Runs while the tooltip is up: for each package named in the caller or callee set, draws a
     * line between its root node and the hovered node and redraws that root in red, then redraws
     * the hovered node at hoverX and hoverY.
     */
    private void drawHighlights(GL gl) {
        TreeNode[] pkgNodes = packageModel.getNodes();
        for (int i = 0; i < packageCount; i++) {
            TreeNode pkgNode = pkgNodes[i];
            double x = pkgNode.bounds.x;
            double y = pkgNode.bounds.y;
            double w = pkgNode.bounds.width;
            double h = pkgNode.bounds.height;
            String pkgName = pkgNode.label;
            Quad pkgBounds = graphLayout.getBounds(pkgName);
            float minX = ((Float) pkgBounds.first).floatValue();
            float minY = ((Float) pkgBounds.second).floatValue();
            float maxX = ((Float) pkgBounds.third).floatValue();
            float maxY = ((Float) pkgBounds.fourth).floatValue();
            double offsetX = x + (-minX + (w - (maxX - minX)) / 2.0D);
            double offsetY = y + (-minY + (h - (maxY - minY)) / 2.0D);
            if (!highlightedCallers.isEmpty() && highlightedCallers.contains(pkgName)) {
                GraphNode targetNode = (GraphNode) callerNodes.get(pkgName);
                drawHighlightEdge(gl, targetNode, offsetX, offsetY, graphAlpha, true);
                drawHighlightNode(gl, targetNode, offsetX, offsetY, graphAlpha);
            }
            if (!highlightedCallees.isEmpty() && highlightedCallees.contains(pkgName)) {
                GraphNode targetNode = (GraphNode) calleeNodes.get(pkgName);
                drawHighlightEdge(gl, targetNode, offsetX, offsetY, graphAlpha, false);
                drawHighlightNode(gl, targetNode, offsetX, offsetY, graphAlpha);
            }
        }
        if (!highlightedCallers.isEmpty() || !highlightedCallees.isEmpty()) {
            drawHighlightNode(gl, hoveredNode, hoverX, hoverY, graphAlpha);
        }
    }

    /**
     * Draws two barbs of half arrowHeadSize back from the tip, at angle plus and minus a fixed
     * offset k. The second uses cos(k - angle) and +sin(k - angle), which equal cos(angle - k) and
     * -sin(angle - k), so it mirrors the first across the edge line.
     */
    private static void drawArrowHead(GL gl, double x, double y, float weight, float alpha, Color color, double angle) {
        double ax = x - 0.5 * AppConfig.arrowHeadSize.getValue() * Math.cos(angle + 0.6283185307179586D);
        double ay = y - 0.5 * AppConfig.arrowHeadSize.getValue() * Math.sin(angle + 0.6283185307179586D);
        GlShapes.drawLine(gl, x, y, ax, ay, weight, alpha, color);
        ax = x - 0.5 * AppConfig.arrowHeadSize.getValue() * Math.cos(0.6283185307179586D - angle);
        ay = y + 0.5 * AppConfig.arrowHeadSize.getValue() * Math.sin(0.6283185307179586D - angle);
        GlShapes.drawLine(gl, x, y, ax, ay, weight, alpha, color);
    }

    /**
     * With fromCaller set, the line runs from the caller node to the hovered node in the
     * highlight color. Otherwise it runs from the hovered node to the callee in the success color.
     * The hovered node is placed with hoverX and hoverY, the other node with this package's
     * offset.
     * The arrow head is pulled back by the radius of whichever node is at the end of the line.
     */
    private void drawHighlightEdge(GL gl, GraphNode node, double offsetX, double offsetY, float alpha, boolean fromCaller) {
        double x1;
        double y1;
        double x2;
        double y2;
        Color color;
        if (fromCaller) {
            GraphNode fromNode = node;
            node = hoveredNode;
            color = AppConfig.highlightColor;
            x1 = fromNode.getX() + offsetX;
            y1 = fromNode.getY() + offsetY;
            x2 = node.getX() + hoverX;
            y2 = node.getY() + hoverY;
        } else {
            GraphNode toNode = hoveredNode;
            color = AppConfig.successColor;
            x1 = toNode.getX() + hoverX;
            y1 = toNode.getY() + hoverY;
            x2 = node.getX() + offsetX;
            y2 = node.getY() + offsetY;
        }
        // Highlight lines are half the normal edge width, and the inset below, unlike drawGraph,
        // has no link-weight factor.
        GlShapes.drawLine(gl, x1, y1, x2, y2, 0.5F * AppConfig.defaultEdgeSize.getValue(), alpha, color);
        float size = node.getSize() / 270.0F;
        Texture tex = nodeTexture;
        double w = tex.getImageWidth() / 2.0D;
        double h = tex.getImageHeight() / 2.0D;
        double angle = Math.atan2(y2 - y1, x2 - x1);
        double insetX = size * w * Math.cos(angle);
        double insetY = size * h * Math.sin(angle);
        x2 -= insetX;
        y2 -= insetY;
        drawArrowHead(gl, x2, y2, 0.5F * AppConfig.defaultEdgeSize.getValue(), alpha, color, angle);
    }

    /**
     * Draws one node sprite in legend red with the centring transform of drawGraph, its alpha
     * scaled by the node weight, and its name in magenta when graph legends are on. It enables and
     * disables blending itself, so it works outside drawGraph.
     */
    private void drawHighlightNode(GL gl, GraphNode node, double offsetX, double offsetY, float alpha) {
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL.GL_GREATER, 0.0F);
        gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
        Texture tex = nodeTexture;
        float size = node.getSize() / 270.0F;
        node.getColor();
        double w = tex.getImageWidth() / 2.0D;
        double h = tex.getImageHeight() / 2.0D;
        Color color = AppConfig.legendColorRed;
        tex.bind();
        tex.enable();
        double nx = node.getX() + offsetX;
        double ny = node.getY() + offsetY;
        float nAlpha = alpha * node.getWeight();
        float cR = color.getRed() / 255.0F;
        float cG = color.getGreen() / 255.0F;
        float cB = color.getBlue() / 255.0F;
        gl.glColor4f(cR, cG, cB, nAlpha);
        gl.glPushMatrix();
        gl.glTranslated(nx - w + tex.getImageWidth() / 2.0F, ny - h + tex.getImageHeight() / 2.0F, 0.0D);
        gl.glScalef(size, size, 0.0F);
        gl.glTranslatef(-(tex.getImageWidth() / 2.0F), -(tex.getImageHeight() / 2.0F), 0.0F);
        gl.glCallList(nodeLists[0]);
        gl.glPopMatrix();
        tex.disable();
        if (AppConfig.useNetworkGraphLegends.getValue()) {
            int font = width <= 1500 && height <= 1500 ? width >= 500 && height >= 500 ? bitmapFonts[1] : bitmapFonts[0] : bitmapFonts[2];
            double x2 = node.getX() + offsetX;
            double y2 = node.getY() + offsetY;
            float cR1 = Color.MAGENTA.getRed() / 255.0F;
            float cG1 = Color.MAGENTA.getGreen() / 255.0F;
            float cB1 = Color.MAGENTA.getBlue() / 255.0F;
            gl.glColor4f(cR1, cG1, cB1, alpha);
            gl.glRasterPos2d(x2, y2);
            glut.glutBitmapString(font, node.getName());
        }
        gl.glDisable(GL.GL_ALPHA_TEST);
        gl.glDisable(GL.GL_BLEND);
    }

    /**
     * This is also the shutdown path. Without shaders, closing tears everything down at once.
     * With shaders, the post-processor scene is drawn until it is ready. After that, when closing
     * it keeps being drawn while the ambience track still plays, and teardown follows once the
     * track has stopped.
     */
    private void drawActiveScene(GL gl) {
        // Resets the modelview so the spot circle is drawn in plain window coordinates, without
        // the scene's pan, zoom and rotation.
        gl.glLoadIdentity();
        if (!AppConfig.useShaders) {
            if (closing) {
                disposeResources(gl);
                return;
            }
        } else {
            if (!postProcessor.isFinished() || (closing && postProcessor.isFinished() && frame.getSampleData().isPlaying(ambienceTrack))) {
                postProcessor.drawSpotCircle(gl, width, height);
                return;
            }
            if (closing && postProcessor.isFinished() && !frame.getSampleData().isPlaying(ambienceTrack)) {
                disposeResources(gl);
            }
        }
    }

    @Override
    public final void init(GLAutoDrawable drawable) {
        GL gl = drawable.getGL();
        try {
            // makeCurrent is retried every 100 ms until it returns something other than 0; an
            // interrupt ends the wait with the interrupt flag restored.
            while (drawable.getContext().makeCurrent() == 0) {
                TimeUnit.MILLISECONDS.sleep(100L);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // The vendor, renderer, version and extension strings are stored in AppConfig. A vendor
        // string containing ATI or AMD sets atiOrAmdVendor, which later skips the shader
        // derivative hint.
        AppConfig.glVendor = gl.glGetString(GL.GL_VENDOR);
        AppConfig.glRenderer = gl.glGetString(GL.GL_RENDERER);
        AppConfig.glVersion = gl.glGetString(GL.GL_VERSION);
        AppConfig.glExtensions = gl.glGetString(GL.GL_EXTENSIONS).split("\\s+");
        AppConfig.atiOrAmdVendor = AppConfig.glVendor.contains("ATI") || AppConfig.glVendor.contains("AMD");
        if (AppConfig.useShaders) {
            // Shaders stay on only for GL 2.1 or later, judged from the first three characters of
            // the version string: 2.1.2 gives 2.1 and keeps them, 1.5.0 gives 1.5 and turns them
            // off, adding a note to the window title.
            float version = Float.parseFloat(AppConfig.glVersion.substring(0, 3));
            AppConfig.useShaders = version >= 2.1F;
            if (AppConfig.useShaders) {
                // One direct int buffer receives each limit in turn; every value is copied out
                // with get(0) before the next query overwrites it.
                IntBuffer buf = BufferUtil.newIntBuffer(1);
                AppConfig.glslVersion = gl.glGetString(GL.GL_SHADING_LANGUAGE_VERSION);
                gl.glGetIntegerv(GL.GL_MAX_DRAW_BUFFERS, buf);
                AppConfig.maxDrawBuffers = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_COLOR_ATTACHMENTS_EXT, buf);
                AppConfig.maxColorAttachments = buf.get(0);
                gl.glGetIntegerv(GL.GL_AUX_BUFFERS, buf);
                AppConfig.auxBuffers = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_TEXTURE_UNITS, buf);
                AppConfig.maxTextureUnits = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_VERTEX_ATTRIBS, buf);
                AppConfig.maxVertexAttribs = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_VERTEX_UNIFORM_COMPONENTS, buf);
                AppConfig.maxVertexUniformComponents = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, buf);
                AppConfig.maxVertexTextureImageUnits = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_VARYING_FLOATS, buf);
                AppConfig.maxVaryingFloats = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_TEXTURE_IMAGE_UNITS, buf);
                AppConfig.maxTextureImageUnits = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_TEXTURE_COORDS, buf);
                AppConfig.maxTextureCoords = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, buf);
                AppConfig.maxCombinedTextureImageUnits = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_FRAGMENT_UNIFORM_COMPONENTS, buf);
                AppConfig.maxFragmentUniformComponents = buf.get(0);
                gl.glGetIntegerv(GL.GL_MAX_3D_TEXTURE_SIZE, buf);
                AppConfig.max3dTextureSize = buf.get(0);
                AppConfig.textureRectangleSupported = gl.isExtensionAvailable("GL_ARB_texture_rectangle");
                if (AppConfig.textureRectangleSupported) {
                    gl.glGetIntegerv(GL.GL_MAX_RECTANGLE_TEXTURE_SIZE_ARB, buf);
                    AppConfig.maxRectangleTextureSize = buf.get(0);
                }
                gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, buf);
                AppConfig.maxTextureSize = buf.get(0);
                // The constructor of ShaderEffects receives framebufferObjectSupported.
                AppConfig.framebufferObjectSupported = gl.isExtensionAvailable("GL_EXT_framebuffer_object");
                if (AppConfig.framebufferObjectSupported) {
                    gl.glGetIntegerv(GL.GL_MAX_RENDERBUFFER_SIZE_EXT, buf);
                    AppConfig.maxRenderbufferSize = buf.get(0);
                }
            } else {
                frame.setTitle(frame.getTitle() + " (OpenGL<2.1, no shaders)");
            }
        }
        // The projection maps window pixels with y growing downward, matching AWT mouse
        // coordinates, which the pan, pick and hover code relies on.
        gl.glViewport(0, 0, drawable.getWidth(), drawable.getHeight());
        gl.setSwapInterval(swapInterval);
        gl.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1.0F);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        gl.glDisable(GL.GL_DEPTH_TEST);
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrtho(0.0D, drawable.getWidth(), drawable.getHeight(), 0.0D, -1.0D, 1.0D);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Texture-coordinate and vertex arrays stay enabled for the interleaved draws compiled
        // into the display lists.
        gl.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
        if (AppConfig.useAntialiasing.getValue()) {
            gl.glEnable(GL.GL_MULTISAMPLE);
            gl.glEnable(GL.GL_POINT_SMOOTH);
            gl.glEnable(GL.GL_LINE_SMOOTH);
            gl.glEnable(GL.GL_POLYGON_SMOOTH);
            gl.glHint(GL.GL_POINT_SMOOTH_HINT, GL.GL_NICEST);
            gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST);
            gl.glHint(GL.GL_POLYGON_SMOOTH_HINT, GL.GL_NICEST);
            gl.glHint(GL.GL_FOG_HINT, GL.GL_NICEST);
            gl.glHint(GL.GL_GENERATE_MIPMAP_HINT, GL.GL_NICEST);
            if (!AppConfig.atiOrAmdVendor && AppConfig.useShaders) {
                gl.glHint(GL.GL_FRAGMENT_SHADER_DERIVATIVE_HINT, GL.GL_NICEST);
            }
        } else {
            gl.glDisable(GL.GL_MULTISAMPLE);
            gl.glDisable(GL.GL_POINT_SMOOTH);
            gl.glDisable(GL.GL_LINE_SMOOTH);
            gl.glDisable(GL.GL_POLYGON_SMOOTH);
            gl.glHint(GL.GL_POINT_SMOOTH_HINT, GL.GL_FASTEST);
            gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_FASTEST);
            gl.glHint(GL.GL_POLYGON_SMOOTH_HINT, GL.GL_FASTEST);
            gl.glHint(GL.GL_FOG_HINT, GL.GL_FASTEST);
            gl.glHint(GL.GL_GENERATE_MIPMAP_HINT, GL.GL_FASTEST);
            if (!AppConfig.atiOrAmdVendor && AppConfig.useShaders) {
                gl.glHint(GL.GL_FRAGMENT_SHADER_DERIVATIVE_HINT, GL.GL_FASTEST);
            }
        }
        // Focus lets the key handler receive events.
        setFocusable(true);
        requestFocusInWindow();
        // Order matters: initModels fixes packageCount and classCount before the list buffers are
        // allocated, and the label buffers exist only when the counts exceed 100.
        initModels();
        allocPackageOutlineLists(gl);
        allocClassOutlineLists(gl);
        if (manyPackages) {
            allocPackageLabelLists(gl);
        }
        if (manyClasses) {
            allocClassLabelLists(gl);
        }
        initTextRenderer();
        // clearColor turns white only after the first clear above, which used the zero-filled
        // initial array.
        clearColor = new float[]{1.0F, 1.0F, 1.0F};
        if (!AppConfig.useShaders) {
            backgroundColor = new float[]{RandomUtil.nextFloat(), RandomUtil.nextFloat(), RandomUtil.nextFloat()};
        }
        // initScene must precede buildNodeLists, which reads nodeTexture.
        initScene(gl);
        createNodeLists(gl);
        buildNodeLists(gl);
        // 200,000 ints, 800,000 bytes, allocated direct and in native byte order for
        // glSelectBuffer.
        ByteBuffer bytes = ByteBuffer.allocateDirect(200000 * Integer.SIZE / 8);
        bytes.order(ByteOrder.nativeOrder());
        selectBuffer = bytes.asIntBuffer();
        // A scene thread is started in multi-core mode unless one exists and is ready, and a
        // render thread unless one exists with the loop running, so a repeated init does not start
        // duplicates.
        if (AppConfig.multiCoreAvailable && (sceneThread == null || !sceneThreadReady)) {
            sceneThread = new SceneThread(this);
            sceneThread.setPriority(Thread.NORM_PRIORITY);
            sceneThread.start();
        }
        if (renderThread == null || !running) {
            renderThread = new Thread(this);
            renderThread.setPriority(Thread.NORM_PRIORITY);
            renderThread.start();
        }
        if (AppConfig.useSoundEngine.getValue()) {
            Thread ambienceThread = new Thread(new AmbienceTask(this, this));
            ambienceThread.setPriority(Thread.NORM_PRIORITY);
            ambienceThread.start();
        }
        // Errors are checked once at the end of init; display and reshape repeat the same check.
        glError = gl.glGetError();
        if (glError != GL.GL_NO_ERROR && glError != lastGlError) {
            lastGlError = glError;
            String error = glu.gluErrorString(glError);
            JOptionPane.showMessageDialog(this, new StringBuilder("OpenGL reported an error: ").append(error).append("!").toString(), new StringBuilder("OpenGL Error: ").append(error).toString(), JOptionPane.WARNING_MESSAGE);
        }
        frame.repaint();
    }

    @Override
    public final void display(GLAutoDrawable drawable) {
        GL gl = drawable.getGL();
        gl.setSwapInterval(swapInterval);
        gl.glClearColor(clearColor[0], clearColor[1], clearColor[2], 1.0F);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        gl.glDisable(GL.GL_DEPTH_TEST);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Background plasma and particles are drawn first, under everything else, and only with
        // funky effects.
        if (AppConfig.useFunkyEffects.getValue()) {
            if (!AppConfig.useShaders) {
                GlShapes.drawImage(gl, plasma.getImage(), width / 4, height / 4, pulseAngle, pulseRadius, pulseRadius, new Color(backgroundColor[0], backgroundColor[1], backgroundColor[2]));
            } else {
                postProcessor.drawPlasma(gl, width / 4, height / 4, frame.width / 2, frame.height / 2, colorPhase, pulseRadius, pulseRadius, AppConfig.useOldStyleLcdEffect.getValue());
            }
            particles.draw(gl, width, height);
        }
        // With depth of field on and the graph transition under way, the blurred logo replaces the
        // plain one; the blur gets 1 - transitionWeight and 5 * transitionWeight, which are 0.5
        // and 2.5 at transition 0.5.
        if (AppConfig.useShaders && AppConfig.useDepthOfFieldEffect.getValue() && transitionWeight > 0.0F) {
            postProcessor.drawBlur(gl, height / 3, width, height / 3, 1.0F - transitionWeight, 5.0F * transitionWeight);
        } else {
            GlShapes.drawTexture(gl, logoTexture, 0.0D, height / 3, width, height / 3);
        }
        if (sceneVisible) {
            // Translate to the centre, scale by 1 + zoom, pan, rotate, translate back: zoom and
            // rotation pivot on the viewport centre, and pan is in pre-scale units. The z scale of
            // 0 flattens everything onto the plane.
            gl.glTranslatef(width / 2, height / 2, 0.0F);
            gl.glScalef(1.0F + zoom, 1.0F + zoom, 0.0F);
            gl.glTranslatef(panX, panY, 0.0F);
            if (!spinXyz) {
                gl.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
            } else {
                gl.glRotatef(rotation, 1.0F, 1.0F, 1.0F);
            }
            gl.glTranslatef(-width / 2, -height / 2, 0.0F);
            // Step 1, zoom below 1: the package treemap faded by treemapWeight.
            if (treemapWeight > 0.0F) {
                drawBorder(gl, treemapWeight);
                // Quads are recompiled here rather than in updateAnimation because display runs
                // with the GL context current.
                if (rebuildPackageRects) {
                    buildPackageOutlines(gl);
                    rebuildPackageRects = false;
                }
                drawPackageFills(gl, treemapWeight);
                if (((AppConfig.useBumpEffectOnTreemaps.getValue() || AppConfig.useVoronoiCellEffect.getValue() || AppConfig.useVoronoiBlobEffect.getValue()) && AppConfig.useShaders) || AppConfig.texturedTreemaps) {
                    drawPackageTextures(gl, treemapWeight);
                }
                if (AppConfig.useTreemapLegends.getValue()) {
                    drawPackageLabels(gl, treemapWeight);
                }
            }
            // Step 2, zoom between 0 and 1: package outlines over class rectangles.
            if (nestedWeight > 0.0F && nestedWeight < 1.0F) {
                drawBorder(gl, nestedWeight);
                drawPackageBorders(gl, nestedWeight);
                if (rebuildClassRects) {
                    buildClassOutlines(gl);
                    rebuildClassRects = false;
                }
                drawClassFills(gl, nestedWeight);
                if (((AppConfig.useBumpEffectOnTreemaps.getValue() || AppConfig.useVoronoiCellEffect.getValue() || AppConfig.useVoronoiBlobEffect.getValue()) && AppConfig.useShaders) || AppConfig.texturedTreemaps) {
                    drawClassTextures(gl, nestedWeight);
                }
                if (AppConfig.useNestedTreemapLegends.getValue()) {
                    drawClassLabels(gl, nestedWeight);
                }
            }
            // Step 3, zoom between 1 and 3: the nested treemap at graphWeight with the graph over
            // it. Class quads are rebuilt here too in case step 2 was not drawn after a layout.
            if (graphWeight > 0.0F && graphWeight < 1.0F) {
                drawBorder(gl, graphWeight);
                drawPackageBorders(gl, 1.0F);
                if (rebuildClassRects) {
                    buildClassOutlines(gl);
                    rebuildClassRects = false;
                }
                drawClassFills(gl, graphWeight);
                if (((AppConfig.useBumpEffectOnTreemaps.getValue() || AppConfig.useVoronoiCellEffect.getValue() || AppConfig.useVoronoiBlobEffect.getValue()) && AppConfig.useShaders) || AppConfig.texturedTreemaps) {
                    drawClassTextures(gl, graphWeight);
                }
                if (AppConfig.useNestedTreemapLegends.getValue()) {
                    drawClassLabels(gl, graphWeight);
                }
                // rebuildEdges is false while a layout is pending, which keeps drawGraph away from
                // an empty or half-built graphLayout.
                if (rebuildEdges) {
                    if (AppConfig.drawEnclosingRectangles.getValue()) {
                        drawGraphBounds(gl);
                    }
                    drawGraph(gl);
                    if (tooltipShowing || tooltip.menu.isVisible()) {
                        drawHighlights(gl);
                    }
                }
            }
            // Step 4, zoom of 3 or more: package outlines and the graph only.
            if (graphWeight == 0.0F && graphAlpha == 1.0F) {
                drawPackageBorders(gl, 1.0F);
                if (rebuildEdges) {
                    if (AppConfig.drawEnclosingRectangles.getValue()) {
                        drawGraphBounds(gl);
                    }
                    drawGraph(gl);
                    if (tooltipShowing || tooltip.menu.isVisible()) {
                        drawHighlights(gl);
                    }
                }
            }
        }
        // Runs after the scene so the spot circle is drawn over it; when closing, this is where
        // teardown happens.
        drawActiveScene(gl);
        if (showOverlay) {
            // Debug mode shows the full profile overlay; otherwise only an fps line in the large
            // bitmap font over the backdrop.
            if (AppConfig.debugFlag) {
                drawProfileOverlay(gl);
            } else {
                Color textColor = null;
                String fpsString = new StringBuilder("FPS: ").append(fps).toString();
                int overlayWidth = glut.glutBitmapLength(bitmapFonts[2], fpsString);
                int left = 10;
                int top = 10;
                int bottom = top + 17;
                gl.glLoadIdentity();
                GlShapes.drawTexture(gl, overlayTexture, left, top, overlayWidth + left, bottom);
                textColor = Color.CYAN;
                float r = textColor.getRed() / 255.0F;
                float g = textColor.getGreen() / 255.0F;
                float b = textColor.getBlue() / 255.0F;
                float a = 0.5F;
                gl.glColor4f(r, g, b, a);
                gl.glRasterPos2f(left + 5.0F, top + 20.0F);
                int font = bitmapFonts[2];
                glut.glutBitmapString(font, fpsString);
            }
            // Status line for windows wider than 350 pixels. Later tests override earlier ones, so
            // at zoom 0.5 the step 1 text is replaced by step 2. The font is large from 700 pixels
            // wide, small below 450, medium between.
            if (width > 350) {
                String statusString = "";
                if (treemapWeight > 0.0F) {
                    statusString = "Step 1: Packages Tree Maps L.O.D. View";
                }
                if (nestedWeight > 0.0F && nestedWeight < 1.0F) {
                    statusString = "Step 2: Packages & Classes Nested Tree Maps L.O.D. View";
                }
                if (graphWeight > 0.0F && graphWeight < 1.0F) {
                    statusString = "Step 3: Packages & Classes Nested Tree Maps & Network Graph L.O.D. View";
                }
                if (graphWeight == 0.0F && graphAlpha == 1.0F) {
                    statusString = "Step 4: Network Graph L.O.D. View";
                }
                int top = height - 35;
                int font = width >= 700 ? bitmapFonts[2] : width < 450 ? bitmapFonts[0] : bitmapFonts[1];
                int overlayWidth = glut.glutBitmapLength(font, statusString);
                // Centred horizontally and placed 35 pixels above the bottom edge.
                int left = (width - overlayWidth) / 2;
                gl.glLoadIdentity();
                GlShapes.drawTexture(gl, overlayTexture, left, top, overlayWidth + 20, 30.0D);
                Color textColor = Color.WHITE;
                float r = textColor.getRed() / 255.0F;
                float g = textColor.getGreen() / 255.0F;
                float b = textColor.getBlue() / 255.0F;
                float a = 0.5F;
                gl.glColor4f(r, g, b, a);
                gl.glRasterPos2f(left + 9, top + 21);
                glut.glutBitmapString(font, statusString);
            }
        }
        // The capture happens here, inside display, where the frame's pixels can be read; files go
        // to a Screenshots directory under the working directory, created if missing.
        if (screenshotRequested) {
            try {
                File screenshotDir = new File("Screenshots");
                if (!screenshotDir.isDirectory()) {
                    screenshotDir.mkdir();
                }
                // Numbers are padded to three digits: 7 becomes 007 and 42 becomes 042, while 1000
                // and above are left as they are.
                String number = Integer.toString(++screenshotCount);
                if (number.length() == 1) {
                    number = new StringBuilder("00").append(number).toString();
                }
                if (number.length() == 2) {
                    number = new StringBuilder("0").append(number).toString();
                }
                String screenshotName = new StringBuilder("/Screenshot_").append(number).append(".png").toString();
                File screenshotFile = new File(screenshotDir.getName() + screenshotName);
                // Any exception while writing or opening the file is caught and ignored, and the
                // request is cleared either way, so one failure does not repeat every frame.
                Screenshot.writeToFile(screenshotFile, width, height, true);
                DesktopOpener.open(screenshotFile);
            } catch (Exception ex) {
            }
            screenshotRequested = false;
        }
        gl.glFlush();
        glError = gl.glGetError();
        if (glError != GL.GL_NO_ERROR && glError != lastGlError) {
            lastGlError = glError;
            String error = glu.gluErrorString(glError);
            JOptionPane.showMessageDialog(this, new StringBuilder("OpenGL reported an error: ").append(error).append("!").toString(), new StringBuilder("OpenGL Error: ").append(error).toString(), JOptionPane.WARNING_MESSAGE);
        }
        frame.repaint();
    }

    @Override
    public final void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        GL gl = drawable.getGL();
        // A zero or negative size is raised to 1 so the projection and layouts never get an empty
        // area.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        // The parameters shadow the fields, hence the explicit this.
        this.width = width;
        this.height = height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrtho(0.0D, width, height, 0.0D, -1.0D, 1.0D);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glFlush();
        if (AppConfig.useShaders && AppConfig.useDepthOfFieldEffect.getValue()) {
            postProcessor.setBlur(gl, width, height, logoTexture, BlurType.FULL_BLUR);
        }
        // Label lists are recompiled rather than reused because the font depends on the size and
        // the lists hold that font's glyph bitmaps.
        if (manyPackages) {
            deletePackageLabelLists(gl);
            TreeNode[] pkgNodes = packageModel.getNodes();
            int font = width <= 1500 && height <= 1500 ? width >= 500 && height >= 500 ? bitmapFonts[1] : bitmapFonts[0] : bitmapFonts[2];
            for (int i = 0; i < packageCount; i++) {
                gl.glNewList(packageLabelLists.get(i), GL.GL_COMPILE);
                TreeNode pkgNode = pkgNodes[i];
                glut.glutBitmapString(font, pkgNode.label);
                gl.glEndList();
            }
        }
        if (manyClasses) {
            deleteClassLabelLists(gl);
            TreeNode[] pkgNodes = packageModel.getNodes();
            int counter = 0;
            int font = width <= 1500 && height <= 1500 ? width >= 500 && height >= 500 ? bitmapFonts[1] : bitmapFonts[0] : bitmapFonts[2];
            for (int i = 0; i < pkgNodes.length; i++) {
                TreeNode pkgNode = pkgNodes[i];
                TreeNode[] classNodes = ((TreeNodeProvider) classModels.get(pkgNode.label)).getNodes();
                for (int j = 0; j < classNodes.length; j++) {
                    // This is the only place classLabels gets values, so drawClassLabels depends
                    // on a reshape having run before it.
                    classLabels[counter] = classNodes[j].label.substring(pkgNodes[i].label.length() + 1, classNodes[j].label.length());
                    gl.glNewList(classLabelLists.get(counter), GL.GL_COMPILE);
                    glut.glutBitmapString(font, classLabels[counter]);
                    gl.glEndList();
                    counter++;
                }
            }
        }
        // The layout itself waits for the next updateAnimation.
        needsLayout = true;
        glError = gl.glGetError();
        if (glError != GL.GL_NO_ERROR && glError != lastGlError) {
            lastGlError = glError;
            String error = glu.gluErrorString(glError);
            JOptionPane.showMessageDialog(this, new StringBuilder("OpenGL reported an error: ").append(error).append("!").toString(), new StringBuilder("OpenGL Error: ").append(error).toString(), JOptionPane.WARNING_MESSAGE);
        }
        frame.repaint();
    }

    @Override
    public final void displayChanged(GLAutoDrawable glAutoDrawable, boolean modeChanged, boolean deviceChanged) {
    }

    @Override
    public final void keyPressed(KeyEvent keyevent) {
        boolean modifierDown;
        int keycode = keyevent.getKeyCode();
        // The modifier is Ctrl, or Meta on Mac OS X.
        if (!AppConfig.isMacOSX) {
            modifierDown = keyevent.isControlDown();
        } else {
            modifierDown = keyevent.isMetaDown();
        }
        if (keycode == KeyEvent.VK_P && modifierDown) {
            showOverlay = !showOverlay;
            return;
        }
        if (keycode == KeyEvent.VK_I && modifierDown) {
            sceneVisible = !sceneVisible;
            return;
        }
        // In multi-core mode the scene thread is resumed or signalled to match the new
        // animation state.
        if (keycode == KeyEvent.VK_U && modifierDown) {
            animating = !animating;
            if (AppConfig.multiCoreAvailable) {
                if (animating) {
                    sceneThread.resumeWork();
                    return;
                }
                sceneThread.signal();
                return;
            }
        } else {
            if (keycode == KeyEvent.VK_V && modifierDown) {
                vsync = !vsync;
                AppConfig.useVsync.setValue(vsync);
                swapInterval = vsync ? 1 : 0;
                return;
            }
            // Ctrl+A and Ctrl+C toggle spinning about z or about (1, 1, 1) with a random
            // direction, and each turns the other off.
            if (keycode == KeyEvent.VK_A && modifierDown) {
                spinDirection = RandomUtil.nextBoolean() ? -1 : 1;
                spinXyz = false;
                spinZ = !spinZ;
                return;
            }
            if (keycode == KeyEvent.VK_C && modifierDown) {
                spinDirection = RandomUtil.nextBoolean() ? -1 : 1;
                spinZ = false;
                spinXyz = !spinXyz;
                return;
            }
            // Ctrl+R resets spin, pan, zoom and rotation to the start view.
            if (keycode == KeyEvent.VK_R && modifierDown) {
                spinZ = false;
                spinXyz = false;
                panX = 0.0F;
                panY = 0.0F;
                zoom = 0.0F;
                rotation = 0.0F;
                return;
            }
            if (keycode == KeyEvent.VK_S && modifierDown) {
                takeScreenshot();
                return;
            }
            // Ctrl+Up and Ctrl+Down zoom by 1 percent of the current scale: from zoom 1, one step
            // up gives 1.02. The sound guards are set to whether the view is already inside each
            // band, so that band does not fire again but one entered later does.
            if (keycode == KeyEvent.VK_UP && modifierDown) {
                zoom += 0.01F * (1.0F + zoom);
                zoomingIn = true;
                zoomIn1Fired = nestedWeight > 0.01F && nestedWeight < 0.05F;
                zoomIn2Fired = graphWeight > 0.95F && graphWeight < 0.99F;
                zoomOut1Fired = graphWeight > 0.01F && graphWeight < 0.05F;
                return;
            }
            if (keycode == KeyEvent.VK_DOWN && modifierDown) {
                zoom -= 0.01F * (1.0F + zoom);
                zoomingIn = false;
                zoomIn1Fired = nestedWeight > 0.01F && nestedWeight < 0.05F;
                zoomIn2Fired = graphWeight > 0.95F && graphWeight < 0.99F;
                zoomOut1Fired = graphWeight > 0.01F && graphWeight < 0.05F;
                return;
            }
            if (keycode == KeyEvent.VK_LEFT && modifierDown) {
                rotation -= 2.0F;
                return;
            }
            if (keycode == KeyEvent.VK_RIGHT && modifierDown) {
                rotation += 2.0F;
                return;
            }
            // Plain arrows pan 2 screen pixels per press whatever the zoom: at zoom 1 panY changes
            // by 1, which the scale doubles.
            if (keycode == KeyEvent.VK_UP) {
                panY -= 2.0F / (1.0F + zoom);
                return;
            }
            if (keycode == KeyEvent.VK_DOWN) {
                panY += 2.0F / (1.0F + zoom);
                return;
            }
            if (keycode == KeyEvent.VK_LEFT) {
                panX -= 2.0F / (1.0F + zoom);
                return;
            }
            if (keycode == KeyEvent.VK_RIGHT) {
                panX += 2.0F / (1.0F + zoom);
            }
        }
    }

    @Override
    public final void keyReleased(KeyEvent keyevent) {
    }

    @Override
    public final void keyTyped(KeyEvent keyevent) {
    }

    @Override
    public final void mouseClicked(MouseEvent mouseevent) {
    }

    @Override
    public final void mouseEntered(MouseEvent mouseevent) {
    }

    @Override
    public final void mouseExited(MouseEvent mouseevent) {
    }

    @Override
    public final void mousePressed(MouseEvent mouseevent) {
        if (SwingUtilities.isLeftMouseButton(mouseevent)) {
            dragStartX = mouseevent.getX() - (int) (panX * (1.0F + zoom));
            dragStartY = mouseevent.getY() - (int) (panY * (1.0F + zoom));
        }
    }

    @Override
    public final void mouseReleased(MouseEvent mouseevent) {
    }

    @Override
    public final void mouseDragged(MouseEvent mouseevent) {
        int px = mouseevent.getX();
        int py = mouseevent.getY();
        if (SwingUtilities.isLeftMouseButton(mouseevent)) {
            panX = (px - dragStartX) / (1.0F + zoom);
            panY = (py - dragStartY) / (1.0F + zoom);
        } else if (SwingUtilities.isRightMouseButton(mouseevent)) {
            if (px > lastMouseX) {
                zoom += 0.01F * (1.0F + zoom);
                zoomingIn = true;
                zoomIn1Fired = nestedWeight > 0.01F && nestedWeight < 0.05F;
                zoomIn2Fired = graphWeight > 0.95F && graphWeight < 0.99F;
                zoomOut1Fired = graphWeight > 0.01F && graphWeight < 0.05F;
            } else if (px < lastMouseX) {
                zoom -= 0.01F * (1.0F + zoom);
                zoomingIn = false;
                zoomIn1Fired = nestedWeight > 0.01F && nestedWeight < 0.05F;
                zoomIn2Fired = graphWeight > 0.95F && graphWeight < 0.99F;
                zoomOut1Fired = graphWeight > 0.01F && graphWeight < 0.05F;
            }
            if (py < lastMouseY) {
                zoom += 0.01F * (1.0F + zoom);
                zoomingIn = true;
                zoomIn1Fired = nestedWeight > 0.01F && nestedWeight < 0.05F;
                zoomIn2Fired = graphWeight > 0.95F && graphWeight < 0.99F;
                zoomOut1Fired = graphWeight > 0.01F && graphWeight < 0.05F;
            } else if (py > lastMouseY) {
                zoom -= 0.01F * (1.0F + zoom);
                zoomingIn = false;
                zoomIn1Fired = nestedWeight > 0.01F && nestedWeight < 0.05F;
                zoomIn2Fired = graphWeight > 0.95F && graphWeight < 0.99F;
                zoomOut1Fired = graphWeight > 0.01F && graphWeight < 0.05F;
            }
            // The last position is stored only during right drags.
            lastMouseX = px;
            lastMouseY = py;
        }
    }

    @Override
    public final void mouseMoved(MouseEvent mouseevent) {
        if ((graphWeight > 0.0F && graphWeight < 1.0F) || (graphWeight == 0.0F && graphAlpha == 1.0F)) {
            if (tooltipShowing || tooltip.menu.isVisible()) {
                tooltipShowing = false;
                tooltip.hide();
                tooltipTask.cancel(true);
            }
            int x = mouseevent.getX();
            int y = mouseevent.getY();
            pickX = x;
            pickY = y;
            pickW = 1.0D;
            pickH = 1.0D;
            pickRequested = true;
            // The pick fills hoveredName and hoveredLabel during a later frame, so a hit is
            // read on the following mouse move. Both are then cleared, so each hit opens one
            // tooltip.
            if (!hoveredName.isEmpty() && !hoveredLabel.isEmpty()) {
                // A node whose name equals its label is taken as a package root: its callers and
                // callees from the stats parser are highlighted and its details come from package
                // stats. Any other node is treated as a class, with no highlights and class stats
                // looked up under label plus dot plus name.
                boolean samePackage = hoveredName.equals(hoveredLabel);
                if (samePackage) {
                    String packageName = hoveredName;
                    HashMap callerMap = frame.getTreeBuilder().getStatsParser().getUsedBy();
                    HashMap calleeMap = frame.getTreeBuilder().getStatsParser().getDependsUpon();
                    Pair dependencies = Link.pair(callerMap.get(packageName), calleeMap.get(packageName));
                    if (!highlightedCallers.isEmpty()) {
                        highlightedCallers.clear();
                        callerNodes.clear();
                    }
                    if (!highlightedCallees.isEmpty()) {
                        highlightedCallees.clear();
                        calleeNodes.clear();
                    }
                    // Only dependencies with a root node in graphLayout are kept, so packages
                    // absent from the graph are not highlighted.
                    for (String caller : (ArrayList<String>) dependencies.first) {
                        GraphNode callerNode = graphLayout.getRoot(caller);
                        if (callerNode != null) {
                            highlightedCallers.add(caller);
                            callerNodes.put(caller, callerNode);
                        }
                    }
                    for (String callee : (ArrayList<String>) dependencies.second) {
                        GraphNode calleeNode = graphLayout.getRoot(callee);
                        if (calleeNode != null) {
                            highlightedCallees.add(callee);
                            calleeNodes.put(callee, calleeNode);
                        }
                    }
                    String name = hoveredName;
                    TreeNode[] pkgNodes = packageModel.getNodes();
                    TreeNode pkgNode = null;
                    // hoverX and hoverY become the hovered package's centring offset, computed as
                    // in drawGraph, so drawHighlights can place the hovered node.
                    for (int i = 0; i < packageCount; i++) {
                        pkgNode = pkgNodes[i];
                        if (pkgNode.label.equals(name)) {
                            Quad pkgBounds = graphLayout.getBounds(name);
                            double x2 = pkgNode.bounds.x;
                            double y2 = pkgNode.bounds.y;
                            double w = pkgNode.bounds.width;
                            double h = pkgNode.bounds.height;
                            float minX = ((Float) pkgBounds.first).floatValue();
                            float minY = ((Float) pkgBounds.second).floatValue();
                            float maxX = ((Float) pkgBounds.third).floatValue();
                            float maxY = ((Float) pkgBounds.fourth).floatValue();
                            float width = maxX - minX;
                            float height = maxY - minY;
                            double offsetX = -minX + (w - width) / 2.0D;
                            double offsetY = -minY + (h - height) / 2.0D;
                            hoverX = x2 + offsetX;
                            hoverY = y2 + offsetY;
                            break;
                        }
                    }
                } else {
                    highlightedCallers.clear();
                    callerNodes.clear();
                    highlightedCallees.clear();
                    calleeNodes.clear();
                }
                String nodeName = hoveredName;
                String packageLabel = hoveredLabel;
                HashMap packages = frame.getTreeBuilder().getBugParser().getPackageStats();
                String[] details;
                if (samePackage) {
                    Quint pkgDetail = (Quint) packages.get(nodeName);
                    details = new String[7];
                    details[0] = new StringBuilder("\n\tPackage Name: ").append(nodeName).toString();
                    details[1] = "\tPackage Details:";
                    details[2] = new StringBuilder("\t\ttotal_bugs: ").append((String) pkgDetail.first).toString();
                    details[3] = new StringBuilder("\t\ttotal_types: ").append((String) pkgDetail.second).toString();
                    details[4] = new StringBuilder("\t\ttotal_size: ").append((String) pkgDetail.third).toString();
                    details[5] = new StringBuilder("\t\tpriority_2: ").append((String) pkgDetail.fourth).toString();
                    details[6] = new StringBuilder("\t\tpriority_1: ").append((String) pkgDetail.fifth).append("\n").toString();
                } else {
                    Sextuple clsDetail = (Sextuple) frame.getTreeBuilder().getBugParser().getClassStats(packageLabel).get(packageLabel + "." + nodeName);
                    details = new String[9];
                    details[0] = new StringBuilder("\n\tPackage Name: ").append(packageLabel).toString();
                    details[1] = new StringBuilder("\tClass Name: ").append(nodeName).toString();
                    details[2] = "\tClass Details:";
                    details[3] = new StringBuilder("\t\tsourceFile: ").append((String) clsDetail.first).toString();
                    details[4] = new StringBuilder("\t\tinterface: ").append((String) clsDetail.second).toString();
                    details[5] = new StringBuilder("\t\tsize: ").append((String) clsDetail.third).toString();
                    details[6] = new StringBuilder("\t\tbugs: ").append((String) clsDetail.fourth).toString();
                    details[7] = new StringBuilder("\t\tpriority_2: ").append((String) clsDetail.fifth).toString();
                    details[8] = new StringBuilder("\t\tpriority_1: ").append((String) clsDetail.sixth).append("\n").toString();
                }
                tooltip.show(this, mouseevent.getX(), mouseevent.getY(), hoveredName, details, hoveredName.equals(hoveredLabel));
                // The popup task is scheduled for 300 ms later, and the hovered name and label are
                // emptied so this hit is not handled again.
                tooltipTask = tooltipExecutor.schedule(tooltip, 300L, TimeUnit.MILLISECONDS);
                tooltipShowing = true;
                hoveredName = "";
                hoveredLabel = "";
            }
        } else if (tooltipShowing || tooltip.menu.isVisible()) {
            tooltipShowing = false;
            tooltip.hide();
            tooltipTask.cancel(true);
        }
        // The particle offset steps by driftStep toward each pointer move along each axis, and the
        // step reverses sign once either offset passes 70 in magnitude, which makes the field
        // swing back.
        if (particles != null) {
            int x = mouseevent.getX();
            int y = mouseevent.getY();
            if (particles.originX != x) {
                if (particles.originX < x) {
                    particles.offsetX += particles.driftStep;
                } else {
                    particles.offsetX -= particles.driftStep;
                }
            }
            if (particles.originY != y) {
                if (particles.originY < y) {
                    particles.offsetY += particles.driftStep;
                } else {
                    particles.offsetY -= particles.driftStep;
                }
            }
            if (particles.offsetX > 70.0F || particles.offsetX < -70.0F || particles.offsetY > 70.0F || particles.offsetY < -70.0F) {
                particles.driftStep = -particles.driftStep;
            }
            particles.originX = x;
            particles.originY = y;
        }
    }

    @Override
    public final void mouseWheelMoved(MouseWheelEvent mousewheelevent) {
        // Wheel up, a negative rotation, turns the scene 2 degrees one way; wheel down turns it 2
        // degrees the other.
        rotation += mousewheelevent.getWheelRotation() < 0 ? 2.0F : -2.0F;
    }

    @Override
    public final void sampleStopped(String name) {
        // Alternates Ambience-Track1 and Ambience-Track2. The old track's listener is cleared so
        // only the new track reports its end, and the new one fades in from volume 0. While
        // closing no new track starts, which lets drawActiveScene finish the shutdown.
        if (!closing && name.startsWith("Ambience-Track")) {
            frame.getSampleData().rewind(ambienceTrack);
            SoundBank system = frame.getSampleData();
            String oldTrack = ambienceTrack;
            SoundEffect track = (SoundEffect) system.sounds.get(oldTrack);
            if (track != null) {
                track.clearListener();
            }
            ambienceToggle = !ambienceToggle;
            ambienceTrack = new StringBuilder("Ambience-Track").append(ambienceToggle ? "1" : "2").toString();
            frame.getSampleData().setListener(ambienceTrack, this);
            frame.getSampleData().setVolume(ambienceTrack, 0.0F);
            frame.getSampleData().play(ambienceTrack);
            frame.getSampleData().fade(ambienceTrack, AppConfig.soundVolume.getValue());
        }
    }

    /** Not supported by the canvas. */
    @Override
    public void layout(TreeNodeProvider tnp, Rectangle2D.Double bounds) {
        throw new UnsupportedOperationException();
    }

    /** Not supported by the canvas. */
    @Override
    public TreeNode[] getNodes() {
        throw new UnsupportedOperationException();
    }

    /**
     * Called by SceneInitTask on the event thread: the GL callbacks and the input listeners start
     * here.
     */
    final void initListeners() {
        registerListeners(this);
    }

    /**
     * Called by the SceneThread before its loop, which runs while sceneThreadReady is set.
     */
    final void markSceneThreadReady() {
        sceneThreadReady = true;
    }

    /**
     * Called by CloseTask on the close path: closing lets drawActiveScene shut down.
     */
    final void startClosing() {
        closing = true;
    }

    /**
     * Called by ScreenshotTask after Ctrl+S: the next display() saves a screenshot.
     */
    final void requestScreenshot() {
        screenshotRequested = true;
    }

    /**
     * Adds the canvas as its own key, mouse, motion, wheel and GL event listener; from the
     * addGLEventListener call on, this class's init, reshape and display receive the drawable's
     * callbacks.
     */
    static void registerListeners(TreeMapCanvas canvas) {
        canvas.addKeyListener(canvas);
        canvas.addMouseListener(canvas);
        canvas.addMouseMotionListener(canvas);
        canvas.addMouseWheelListener(canvas);
        canvas.addGLEventListener(canvas);
        if ((Object) canvas instanceof GLJPanel) {
            canvas.display();
        }
    }
}
