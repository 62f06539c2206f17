package ZalviLia.display;

/**
 * Inline resource-allocation task for an rendering canvas instance.
 */
final class SceneInitTask implements Runnable {

    /**
     * Object of parent class.
     */
    private TreeMapCanvas scene;

    /**
     * Constructor.
     *
     * @param parent Parent class object.
     */
    SceneInitTask(final TreeMapCanvas parent) {
        scene = parent;
    }

    /**
     * Allocates resources for displaying graphics onto the canvas.
     */
    @Override
    public final void run() {
    	// All setup lives in the canvas; this task only carries the reference so it can be queued
    	// as a Runnable.
    	scene.initListeners();
    }
}
