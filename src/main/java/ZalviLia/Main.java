/*
 * Starts the program: initializes AppConfig, loads the stored preferences, then opens the
 * visualization window on the Swing event dispatch thread.
 */
package ZalviLia;

import java.lang.invoke.MethodHandles;

import javax.swing.SwingUtilities;

import ZalviLia.display.VisualizationFrame;
import ZalviLia.preferences.AppConfig;
import ZalviLia.preferences.PreferenceRegistry;

/**
 * Starts the application.
 */
public final class Main {

    public static void main(final String[] args) throws IllegalAccessException {
        // AppConfig's preferences register themselves while the class initializes.
        MethodHandles.lookup().ensureInitialized(AppConfig.class);
        // Runs after the initialization above, so the preferences AppConfig registers are already
        // in the registry.
        PreferenceRegistry.getInstance().loadAll();
        SwingUtilities.invokeLater(() -> new VisualizationFrame(""));
    }
}
