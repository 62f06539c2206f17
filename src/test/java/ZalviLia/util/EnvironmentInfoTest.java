/*
 * Checks EnvironmentInfo.checkLibrary against the OpenGL factory property and a temporary library
 * path, plus two platform facts. Both system properties are saved when the test instance is made
 * and restored after each test, so the changes do not reach other tests.
 */
package ZalviLia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the native library rule and the platform facts the preferences rely on.
 */
class EnvironmentInfoTest {

	private static final String FACTORY = "opengl.factory.class.name";

	private static final String LIBRARY_PATH = "java.library.path";

	/**
	 * Read at construction, before any test changes the property.
	 */
	private final String factory = System.getProperty(FACTORY);

	private final String libraryPath = System.getProperty(LIBRARY_PATH);

	@TempDir
	Path dir;

	@AfterEach
	void restore() {
		// A property that was unset before the test is cleared again.
		restore(FACTORY, this.factory);
		restore(LIBRARY_PATH, this.libraryPath);
	}

	@Test
	void checkLibraryPassesForeignFactoryOrKnownSizeOnLibraryPath() throws IOException {
		final long[] sizes = { 3L, 5L };
		System.setProperty(FACTORY, "stubs.gl.StubGLDrawableFactory");
		// With this factory name, a library named "absent" passes though no file exists.
		assertTrue(EnvironmentInfo.checkLibrary("absent", sizes));

		// A missing directory comes first on the path, so the lookup must go past entries that
		// lack the file.
		System.setProperty(LIBRARY_PATH, this.dir.resolve("missing") + File.pathSeparator + this.dir);
		final Path library = this.dir.resolve(System.mapLibraryName("probe"));
		// Four bytes match neither listed size, 3 or 5.
		Files.write(library, new byte[4]);
		System.setProperty(FACTORY, "com.sun.opengl.impl.x11.X11GLDrawableFactory");
		assertFalse(EnvironmentInfo.checkLibrary("probe", sizes));
		System.clearProperty(FACTORY);
		// With no factory property the 4-byte file still fails, as it did with the X11 factory.
		assertFalse(EnvironmentInfo.checkLibrary("probe", sizes));
		Files.write(library, new byte[5]);
		// Five bytes match a listed size, so the check passes.
		assertTrue(EnvironmentInfo.checkLibrary("probe", sizes));
	}

	@Test
	void macOnlyCapabilityAndConfigDirectoryEndingInSeparator() {
		assertEquals(System.getProperty("os.name").startsWith("Mac OS X"), EnvironmentInfo.isMacOSX());
		assertTrue(EnvironmentInfo.getConfigDirectory().endsWith(File.separator));
	}

	private static void restore(final String key, final String value) {
		// System.setProperty throws on a null value, so an unset property has to be cleared
		// instead.
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}
}
