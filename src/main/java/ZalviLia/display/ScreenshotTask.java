package ZalviLia.display;

import java.util.concurrent.TimeUnit;

/**
 * Requests a screenshot of the canvas after a short delay.
 */
final class ScreenshotTask implements Runnable {

    /**
     * Parent canvas.
     */
    private TreeMapCanvas scene;

    /**
     * Constructor.
     *
     * @param canvas Canvas to which this thread is assigned.
     */
    ScreenshotTask(final TreeMapCanvas canvas) {
        scene = canvas;
    }

    /**
     * Waits, then asks the canvas for a screenshot.
     */
    @Override
    public final void run() {
        try {
            // After 200 ms a screenshot is requested unless one is still pending; an interrupt
            // skips the request.
            TimeUnit.MILLISECONDS.sleep(200);
            if (!scene.screenshotRequested) {
                scene.requestScreenshot();
            }
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}
