package ZalviLia.display;

/**
 * Thread to update the canvas animation asynchronously
 * (assumes that multi-core hardware is available).
 */
final class SceneThread extends Thread implements Runnable {

    /**
     * Assigned TreeMapCanvas instance.
     */
    private TreeMapCanvas scene;

    /**
     * Check to indicate if sub-thread has acknowledged the signal.
     */
    private boolean signaled = false;

    /**
     * Constructor.
     *
     * @param parent TreeMapCanvas instance (parent class).
     */
    SceneThread(final TreeMapCanvas parent) {
        super();
        scene = parent;
    }

    /**
     * Routine to update the scene in the event
     * of an update state.
     */
    @Override
    public final void run() {
        // The thread marks itself ready before the loop starts.
        scene.markSceneThreadReady();
        // Clearing sceneThreadReady ends the loop once the thread is not parked.
        while (scene.sceneThreadReady) {
            try {
                /*
                 * Update the scene asynchronously while animating.
                 */
                synchronized (this) {
                    if (scene.animating) {
                        scene.updateAnimation();
                        /*
                         * If the paint thread found this thread still busy,
                         * let it resume; otherwise wait.
                         */
                        if (scene.paused) {
                            // A paused paint side is resumed, and this thread goes straight on to
                            // the next update instead of parking.
                            scene.resumeFrames();
                        } else {
                            signal();
                        }
                    }
                    // A loop guards against spurious wakeups; only resumeWork clears the flag.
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
        // Notify only when the flag actually changes; only run waits on this monitor.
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
