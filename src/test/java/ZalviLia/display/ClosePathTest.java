package ZalviLia.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import ZalviLia.Main;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Closing the window runs the close path to System.exit(0), so the program runs in a child JVM.
 */
class ClosePathTest {

	/** The child: starts the program, lets it draw, then closes its window as a user would. */
	public static void main(final String[] args) throws Exception {
		Main.main(args);
		Thread.sleep(4000);
		for (final Frame f : Frame.getFrames())
			if (f instanceof VisualizationFrame)
				EventQueue.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(30000);
		System.exit(3);
	}

	/** Windowed (no config file yet), then full screen at the size of the Xvfb screen. */
	@ParameterizedTest
	@ValueSource(strings = {"", "canvas_fullscreen = true\ncanvas_width = 1280\ncanvas_height = 1024\n"})
	void closingTheWindowSavesThePreferencesAndExitsWithZero(final String config) throws Exception {
		final File home = Files.createTempDirectory("home").toFile();
		if (!config.isEmpty())
			Files.writeString(new File(home, "ZalviLia.cfg").toPath(), config);
		final Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"),
				"-Dopengl.factory.class.name=" + System.getProperty("opengl.factory.class.name"),
				"-Duser.home=" + home, ClosePathTest.class.getName()).inheritIO().start();
		assertTrue(child.waitFor(60, TimeUnit.SECONDS), "the program ends");
		assertEquals(0, child.exitValue());
		assertTrue(Files.readString(new File(home, "ZalviLia.cfg").toPath()).contains("use_vsynch = true"));
	}
}
