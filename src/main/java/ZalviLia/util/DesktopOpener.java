package ZalviLia.util;

import java.awt.Desktop;
import java.io.File;

public final class DesktopOpener {


	private final static Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
	
	
	/**
	 * Open a file in the operating system's default application
	 */
	public static void open(File file) {

		// Does nothing without desktop support, and any failure to open is swallowed.
		if (desktop != null && desktop.isSupported(Desktop.Action.OPEN)) {
			try {
				desktop.open(file);
			} catch (Exception e) {
			}
		}
	}
}
