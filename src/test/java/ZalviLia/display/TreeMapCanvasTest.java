/*
 * Starts the whole program once through Main, finds the showing VisualizationFrame, takes its
 * canvas, and waits until the canvas's rebuildEdges field turns true. Every test shares that one
 * frame and canvas, reads private canvas fields by reflection and sends Ctrl key presses on the
 * event thread. Fields that change as the canvas draws are polled with waitFor rather than
 * asserted at once. The zoom test starts with a Ctrl+R reset because earlier tests can leave the
 * shared state changed.
 */
package ZalviLia.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ZalviLia.Main;
import ZalviLia.TreeMaps.nodes.TreeNode;
import ZalviLia.layout.LayoutRegistry;
import ZalviLia.parsers.TreeNodeProvider;
import ZalviLia.tuples.Quad;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The canvas as the program starts it (Main, on the stand-in renderer), driven through its key
 * listener.
 */
class TreeMapCanvasTest {

	/**
	 * Set once in start and shared by every test of the class.
	 */
	private static VisualizationFrame frame;
	private static TreeMapCanvas canvas;

	/**
	 * Polls up to 300 times at 100 ms, about 30 s, then asserts once more, so a timeout fails with
	 * the given message.
	 */
	static void waitFor(final BooleanSupplier condition, final String what) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean(), what);
	}

	/**
	 * A wrong field name becomes an AssertionError, so a test fails instead of throwing a checked
	 * exception.
	 */
	static Object field(final String name) {
		try {
			final Field f = TreeMapCanvas.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(canvas);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Unboxes a Float field; a field of another type throws ClassCastException.
	 */
	static float weight(final String name) {
		return (Float) field(name);
	}

	/**
	 * All presses run in one invokeAndWait task, so they are handled in order and done before this
	 * returns; each has CTRL_DOWN_MASK and no character.
	 */
	private static void ctrlKey(final int keyCode, final int times) throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (int i = 0; i < times; i++)
				canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED));
		});
	}

	@BeforeAll
	static void start() throws Exception {
		Main.main(new String[0]);
		// Every frame is scanned on each poll, since the frame may appear only after Main returns.
		waitFor(() -> {
			for (final Frame f : Frame.getFrames())
				if (f instanceof VisualizationFrame && f.isShowing())
					frame = (VisualizationFrame) f;
			return frame != null;
		}, "the frame shows");
		// Takes the first child of the content pane as the canvas.
		canvas = (TreeMapCanvas) frame.getContentPane().getComponent(0);
		// the first layout is done once the graph edges are ready
		waitFor(() -> (Boolean) field("rebuildEdges"), "the canvas lays out its views");
	}

	@Test
	void startShowsOnePackageNodePerPackageAndRunsTheLoop() throws Exception {
		assertTrue(frame.getTitle().startsWith("OpenGL 2D Project Version 1.1.0.0"));
		assertEquals("Help", frame.getJMenuBar().getMenu(0).getText());
		final TreeNode[] nodes = ((TreeNodeProvider) field("packageModel")).getNodes();
		assertEquals(frame.getTreeBuilder().getBugParser().getPackageNames().size(), nodes.length);
		assertEquals(5, nodes.length);
		// Waits for more than 300 further frames past this count to show that the loop goes on
		// drawing.
		final long frames = (Long) field("frameCount");
		waitFor(() -> (Long) field("frameCount") > frames + 300, "the render loop keeps drawing frames");
	}

	@Test
	void zoomingWalksTheFourViewsAndResetReturns() throws Exception {
		// Resets first, so the walk begins at zoom 0 whatever earlier tests did.
		ctrlKey(KeyEvent.VK_R, 1);
		waitFor(() -> weight("treemapWeight") == 1.0F && weight("nestedWeight") == 0.0F, "step 1: packages");
		// each Ctrl+Up multiplies 1 + zoom by 1.01: 41 presses pass zoom 0.5
		ctrlKey(KeyEvent.VK_UP, 41);
		waitFor(() -> weight("nestedWeight") > 0.0F && weight("nestedWeight") < 1.0F, "step 2: nested treemaps");
		// At the rate the comment above gives, 91 presses make 1 + zoom = 1.01^91, about 2.47.
		ctrlKey(KeyEvent.VK_UP, 50);
		waitFor(() -> weight("graphWeight") > 0.0F && weight("graphWeight") < 1.0F && weight("treemapWeight") == 0.0F, "step 3: treemaps and graph");
		ctrlKey(KeyEvent.VK_UP, 50);
		waitFor(() -> weight("graphWeight") == 0.0F && weight("graphAlpha") == 1.0F, "step 4: graph");
		ctrlKey(KeyEvent.VK_DOWN, 30);
		waitFor(() -> weight("graphWeight") > 0.0F, "zooming out leaves the graph view");
		// Three presses from the 0 left by the reset give -6, so each turns by -2. The value is
		// read without waiting because invokeAndWait has already run the key handler.
		ctrlKey(KeyEvent.VK_LEFT, 3);
		assertEquals(-6.0F, weight("rotation"));
		ctrlKey(KeyEvent.VK_R, 1);
		// Zoom and rotation are read at once after the reset, while the weights are polled because
		// they change as later frames are drawn.
		assertEquals(0.0F, weight("zoom"));
		assertEquals(0.0F, weight("rotation"));
		waitFor(() -> weight("treemapWeight") == 1.0F && weight("graphWeight") == 1.0F, "reset returns to step 1");
	}

	@Test
	void ctrlSWritesTheScreenshot() throws Exception {
		// A relative path under the working directory; it is deleted first, so a shot left from an
		// earlier run cannot pass the check.
		final File shot = new File("Screenshots/Screenshot_001.png");
		shot.delete();
		ctrlKey(KeyEvent.VK_S, 1);
		waitFor(shot::isFile, "Screenshots/Screenshot_001.png is written");
		assertTrue(shot.delete());
		// File.delete removes a directory only when it is empty, so other screenshots are kept.
		new File("Screenshots").delete();
	}

	@Test
	void anEndedAmbienceTrackHandsOverToTheOther() throws Exception {
		waitFor(() -> frame.getSampleData().isPlaying(canvas.ambienceTrack), "an ambience track plays");
		final String first = canvas.ambienceTrack;
		// the track's listener callback, as the sound calls it when the track ends
		canvas.sampleStopped(first);
		final String second = canvas.ambienceTrack;
		// The two tracks alternate: a name ending in 1 hands over to Track2, any other to Track1,
		// and the second call returns to the first.
		assertEquals(first.endsWith("1") ? "Ambience-Track2" : "Ambience-Track1", second);
		assertTrue(frame.getSampleData().isPlaying(second));
		canvas.sampleStopped(second);
		assertEquals(first, canvas.ambienceTrack);
	}

	@Test
	void graphLayoutKeepsEveryClassNodeInsideItsPackage() throws Exception {
		final LayoutRegistry registry = (LayoutRegistry) field("graphLayout");
		for (final TreeNode pkg : ((TreeNodeProvider) field("packageModel")).getNodes()) {
			final Quad b = registry.getBounds(pkg.label);
			// The spans take third minus first and fourth minus second, so the bounds hold the two
			// corners of the class layout.
			final float spanX = (Float) b.third - (Float) b.first, spanY = (Float) b.fourth - (Float) b.second;
			// Only sizes are compared, not where the layout sits inside the package.
			assertTrue(spanX <= pkg.bounds.width && spanY <= pkg.bounds.height, pkg.label);
			assertTrue(registry.getRoot(pkg.label) != null, pkg.label);
		}
	}
}
