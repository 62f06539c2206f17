package ZalviLia.util;

import java.io.File;

import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;

/**
 * Facts about the platform the application runs on.
 */
public final class EnvironmentInfo {

	private static final String osName = System.getProperty("os.name", "").toLowerCase();

	/** @return true on Windows. */
	public static boolean isWindows() {
		return osName.startsWith("windows");
	}

	/** @return true on Mac OS X, where Meta takes the place of Ctrl. */
	public static boolean isMacOSX() {
		return osName.startsWith("mac os x");
	}

	/** @return true on Linux. */
	public static boolean isLinux() {
		return osName.startsWith("linux");
	}

	/**
	 * Sets what the heavyweight OpenGL canvas needs: menus and tooltips as heavyweight windows, so
	 * they show above the canvas, and no DirectDraw on Windows. Running it again changes nothing.
	 */
	public static void checkEnvironment() {
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		if (isWindows())
			System.setProperty("sun.java2d.noddraw", "true");
	}

	/** @return The user's home folder, ending in a separator. */
	public static String getConfigDirectory() {
		return System.getProperty("user.home") + File.separator;
	}

	/**
	 * Tells whether the native library is on java.library.path with one of the known build sizes.
	 * A drawable factory named by opengl.factory.class.name outside JOGL's own loads no native
	 * library, so then there is nothing to verify.
	 */
	public static boolean checkLibrary(final String name, final long[] knownSizes) {
		final String factory = System.getProperty("opengl.factory.class.name");
		if (factory != null && !factory.startsWith("com.sun.opengl.impl."))
			return true;
		for (final String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
			final File file = new File(dir, System.mapLibraryName(name));
			for (final long size : knownSizes)
				if (file.isFile() && file.length() == size)
					return true;
		}
		return false;
	}
}
