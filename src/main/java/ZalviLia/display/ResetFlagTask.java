package ZalviLia.display;

import java.util.concurrent.TimeUnit;

/**
 * Delays reset of the screenshot flags.
 */
final class ResetFlagTask implements Runnable {

    /**
     * Parent canvas.
     */
    private TreeMapCanvas scene;

    /**
     * Constructor.
     *
     * @param canvas Canvas to which this thread is assigned.
     */
    ResetFlagTask(final TreeMapCanvas canvas) {
        scene = canvas;
    }

    /**
     * Processes action recorded by input event.
     */
    @Override
    public final void run() {
        try {
            // After 200 ms the flags are reset only if no new screenshot was requested meanwhile;
            // an interrupt skips the reset.
            TimeUnit.MILLISECONDS.sleep(200);
            if (!scene.screenshotRequested) {
                scene.resetScreenshotFlags();
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}
