/*
 * Prepares a RenderPanel for drawing once its constructor queues this task with
 * SwingUtilities.invokeLater. It wires the panel as its own input listener, builds the profile
 * text backdrop, font and background image, then creates the shared plasma renderer. Only after
 * that does it start the optional worker RenderThread and the panel's own render loop, since both
 * call sceneRenderer.nextFrame.
 */
package ZalviLia.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;

import ZalviLia.effects.PlasmaEffect;
import ZalviLia.preferences.AppConfig;
import ZalviLia.tuples.Link;
import ZalviLia.util.RandomUtil;

/**
 * Inline resource-allocation task for an rendering canvas instance.
 */
final class InitTask implements Runnable {

    /**
     * Object of parent class.
     */
    private RenderPanel owner;

    /**
     * Constructor.
     *
     * @param parent Parent class object.
     */
    InitTask(final RenderPanel parent) {
        owner = parent;
    }

    /**
     * Allocates resources for displying graphics onto the canvas.
     */
    @Override
    public final void run() {
        final RenderPanel panel = owner;
        panel.setBackground(Color.BLACK);
        panel.setDoubleBuffered(true);
        // The panel registers itself for key, mouse and wheel events; RenderPanel.stop removes the
        // same four listeners.
        panel.addKeyListener(panel);
        panel.addMouseListener(panel);
        panel.addMouseMotionListener(panel);
        panel.addMouseWheelListener(panel);
        panel.setFocusable(true);
        panel.requestFocusInWindow();

        /*
         * Setup a background for text.
         */
        panel.profileBackground = new BufferedImage(2, 2,
                BufferedImage.TYPE_INT_ARGB);
        // The 2x2 image is passed through Link.copyImage, and the raster below is read from
        // whatever image that returns.
        panel.profileBackground = Link
                .copyImage(panel.profileBackground);
        final WritableRaster profileBgRaster = panel.profileBackground
                .getRaster();
        final DataBuffer profileInt = ((DataBufferInt) profileBgRaster
                .getDataBuffer());
        // The cast to DataBufferInt holds because a TYPE_INT_ARGB image is backed by ints, so
        // writing this array sets the pixels directly.
        final int[] storage = ((DataBufferInt) profileInt).getData();
        /*
         * Set a semi-transparent background for displaying application details.
         */
        for (int i = 0; i < storage.length; i++) {
            storage[i] = 0x7F000000;
        }
        /*
         * Create and store appropriate font.
         */
        final Font baseFont = panel.getFont();
        final int style = Font.BOLD | Font.ITALIC;
        // Only exact sizes pick a middle entry: 800x600 gives fontSizes[2], while 640x400 is
        // neither below 640x480 nor equal to it and falls through to fontSizes[4].
        final float fontSize = (panel.frame.width < 640
                && panel.frame.height < 480)
                        ? RenderSurface.fontSizes[0]
                        : (panel.frame.width == 640
                                && panel.frame.height == 480)
                                        ? RenderSurface.fontSizes[1]
                                        : (panel.frame.width == 800
                                                && panel.frame.height == 600)
                                                        ? RenderSurface.fontSizes[2]
                                                        : (panel.frame.width == 1024
                                                                && panel.frame.height == 768)
                                                                        ? RenderSurface.fontSizes[3]
                                                                        : RenderSurface.fontSizes[4];
        panel.font = baseFont.deriveFont(style, fontSize);
        /*
         * Create a new background image.
         */
        panel.sceneImage = new BufferedImage(1024, 1024,
                BufferedImage.TYPE_INT_ARGB);
        panel.sceneImage = Link.copyImage(panel.sceneImage);
        final int[] pixels = PlasmaEffect.generatePattern(
                RandomUtil.nextInt(1, 2),
                1024, 1024);
        panel.sceneImage.setRGB(0, 0, 1024, 1024, pixels, 0, 1024);
        /*
         * Setup sample plasma-scene.
         */
        RenderPanel.sceneRenderer = new PlasmaEffect();
        // Half the frame size matches the half-width, half-height area where RenderPanel.run draws
        // the plasma image.
        RenderPanel.sceneRenderer.initialize(panel.frame.width / 2,
                panel.frame.height / 2);
        /*
         * Create and start a new asynchronous rendering thread.
         */
        if (AppConfig.multiCoreAvailable) {
            // A worker is created only when none exists or the current one has not marked itself
            // ready, which avoids a second live worker.
            if (panel.workerThread == null || !panel.workerReady) {
                panel.workerThread = new RenderThread(panel);
                panel.workerThread.setPriority(Thread.NORM_PRIORITY);
                panel.workerThread.start();
            }
        }
        // The panel itself is the Runnable, so this thread runs RenderPanel.run, which sets
        // running to true.
        if (panel.renderThread == null || !panel.running) {
            /*
             * Set a priority for the thread.
             */
            panel.renderThread = new Thread(panel);
            panel.renderThread.setPriority(Thread.NORM_PRIORITY);
            panel.renderThread.start();
        }
    }
}
