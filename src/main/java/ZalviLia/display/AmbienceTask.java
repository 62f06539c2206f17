package ZalviLia.display;

import ZalviLia.preferences.AppConfig;
import ZalviLia.util.RandomUtil;

/**
 * Task that starts a randomly chosen ambience track.
 */
final class AmbienceTask implements Runnable {

    /**
     * Parent canvas.
     */
    private TreeMapCanvas scene;

    /**
     * Ambience transition source.
     */
    private TreeMapCanvas ambienceSource;

    /**
     * Constructor.
     *
     * @param canvas Canvas to which this thread is assigned.
     * @param source Ambience transition source.
     */
    AmbienceTask(final TreeMapCanvas canvas, final TreeMapCanvas source) {
        scene = canvas;
        ambienceSource = source;
    }

    /**
     * Picks one of two ambience tracks and fades it in.
     */
    @Override
    public final void run() {
        // Any failure leaves the ambience silent, though the toggle and track name may already be
        // set.
        try {
            // The choice is stored on the canvas so that CloseTask later fades the same
            // track.
            scene.ambienceToggle = RandomUtil.nextBoolean();
            scene.ambienceTrack = "Ambience-Track"
                    + ((scene.ambienceToggle) ? "1" : "2");
            /*
             * Set appropriate position for the sound and fade it in.
             */
            scene.frame.getSampleData().setListener(scene.ambienceTrack, ambienceSource);
            // The volume is zeroed before play so the fade rises from silence.
            scene.frame.getSampleData().setVolume(scene.ambienceTrack, 0.0f);
            scene.frame.getSampleData().play(scene.ambienceTrack);
            scene.frame.getSampleData().fade(scene.ambienceTrack, AppConfig.soundVolume.getValue());
        } catch (final Exception ignored) {
            /*
             * Error condition. Ignore.
             */
        }
    }
}
