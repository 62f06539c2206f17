package ZalviLia.display;

/**
 * Rendering thread to update the sample-plasma effect scene
 * asynchronously (assumes that multi-core hardware is available).
 */
final class RenderThread extends Thread implements Runnable {

    /**
     * Assigned RenderPanel instance.
     */
    private RenderPanel panel;

    /**
     * Check to indicate if sub-thread has acknowledged the signal.
     */
    private boolean signaled = false;

    /**
     * Constructor.
     *
     * @param parent RenderPanel instance (parent class).
     */
    RenderThread(final RenderPanel parent) {
        super();
        panel = parent;
    }

    /**
     * Routine to update the sample scene in the event
     * of an update state.
     */
    @Override
    public final void run() {
        // stop() clears this flag to end the loop.
        panel.workerReady = true;
        while (panel.workerReady) {
            try {
                /*
                 * Update the rendered scene asynchronously if updates
                 * are enabled.
                 */
                synchronized (this) {
                    // This synchronizes on the thread object, the monitor shared with signal and
                    // resumeWork. wait releases it so that resumeWork can get in.
                    if (panel.updateEnabled) {
                        RenderPanel.sceneRenderer.nextFrame();
                        /*
                         * If the paint thread found this thread still busy,
                         * clear its flag and carry on with the next scene.
                         */
                        if (panel.refreshPending) {
                            // Consuming the flag skips parking, so the next frame is computed
                            // straight away.
                            panel.refreshPending = false;
                        } else {
                            /*
                             * The current scene has been rendered. Wait until
                             * further notice.
                             */
                            signal();
                        }
                    }
                    // A loop rather than a single wait, so a spurious wakeup parks again until
                    // resumeWork clears the flag.
                    while (signaled) {
                        /*
                         * Wait for the paint task to resume work.
                         */
                        this.wait();
                    }
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Signals that the thread can be paused.
     */
    final synchronized void signal() {
        if (!signaled) {
            signaled = true;
        }
    }

    /**
     * Signals that the thread should continue working.
     */
    final synchronized void resumeWork() {
        // Notify only on a real transition; only run waits on this monitor, so notify suffices.
        if (signaled) {
            signaled = false;
            this.notify();
        }
    }

    /**
     * Method to check value of signaled-check.
     *
     * @return The signaled check.
     */
    final synchronized boolean isSignaled() {
        return signaled;
    }
}
