package ZalviLia.display;

import ZalviLia.animation.EndBehavior;
import ZalviLia.preferences.AppConfig;
import ZalviLia.sound.SoundBank;
import ZalviLia.sound.SoundEffect;

/**
 * Runs the close path: fades the ambience out, starts the closing spot circle and lets the
 * canvas shut down.
 */
final class CloseTask implements Runnable {

    /**
     * Parent canvas.
     */
    private TreeMapCanvas scene;

    /**
     * Constructor.
     *
     * @param canvas Canvas to which this thread is assigned.
     */
    CloseTask(final TreeMapCanvas canvas) {
        scene = canvas;
    }

    /**
     * Starts the closing transition.
     */
    @Override
    public final void run() {
        // An exception at any step skips the rest, including startClosing.
        try {
                // Finish any fade still running on the current track before starting a new one.
                if (AppConfig.useSoundEngine.getValue()) {
                    final SoundBank bank = scene.frame.getSampleData();
                    final String track = scene.ambienceTrack;
                    final SoundEffect effect = (SoundEffect) bank.sounds.get(track);
                    if (effect != null) {
                        effect.finishFade();
                    }
                }
                if (AppConfig.useShaders) {
                    if (AppConfig.useSoundEngine.getValue()) {
                        final SoundBank bank = scene.frame.getSampleData();
                        final String track = scene.ambienceTrack;
                        final SoundEffect effect = (SoundEffect) bank.sounds.get(track);
                        // The fade-out starts from the track's current volume, or from 0 when the
                        // track is not loaded.
                        final float fadeValue = (effect == null) ? 0.0f : effect.getProgress();
                        if (effect != null) {
                            // Playback stops when the fade-out ends.
                            effect.animateTo(fadeValue, 3000, 50, EndBehavior.STOP_AT_END);
                        }
                    }
                    // The trigger is centred on the canvas and fires whether or not sound is
                    // enabled.
                    TreeMapCanvas.postProcessor.startSpotCircle(
                            scene.width, scene.height, scene.width / 2.0f, scene.height / 2.0f,
                            7.5f, true);
                } else {
                    if (AppConfig.useSoundEngine.getValue()) {
                        final SoundBank bank = scene.frame.getSampleData();
                        final String track = scene.ambienceTrack;
                        final SoundEffect effect = (SoundEffect) bank.sounds.get(track);
                        if (effect != null) {
                            // Without shaders, the track fades back in instead.
                            bank.fade(track, AppConfig.soundVolume.getValue());
                        }
                    }
                }
                /*
                 * Let the canvas shut down.
                 */
                scene.startClosing();
        } catch (final Exception ignored) {
            /*
             * Error condition. Ignore.
             */
        }
    }
}
