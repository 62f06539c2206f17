package ZalviLia.display;

import ZalviLia.animation.EndBehavior;
import ZalviLia.preferences.AppConfig;
import ZalviLia.sound.SoundBank;
import ZalviLia.sound.SoundEffect;

/**
 * Processes event at scene-update.
 */
final class SceneUpdateTask implements Runnable {

    /**
     * Parent canvas.
     */
    private TreeMapCanvas scene;

    /**
     * Constructor.
     *
     * @param canvas Canvas to which this thread is assigned.
     */
    SceneUpdateTask(final TreeMapCanvas canvas) {
        scene = canvas;
    }

    /**
     * Processes action recorded by input event.
     */
    @Override
    public final void run() {
        // An exception at any step skips the rest, including the focus release.
        try {
                // Finish any fade still running on the current track before starting a new one.
                if (AppConfig.useSoundEngine.getValue()) {
                    final SoundBank bank = scene.settings.getSampleData();
                    final String track = scene.ambienceTrack;
                    final SoundEffect effect = (SoundEffect) bank.sounds.get(track);
                    if (effect != null) {
                        effect.finishFade();
                    }
                }
                if (AppConfig.useShaders) {
                    if (AppConfig.useSoundEngine.getValue()) {
                        final SoundBank bank = scene.settings.getSampleData();
                        final String track = scene.ambienceTrack;
                        final SoundBank volumeBank = scene.settings.getSampleData();
                        final String volumeTrack = scene.ambienceTrack;
                        final SoundEffect current = (SoundEffect) volumeBank.sounds.get(volumeTrack);
                        // The fade-out starts from the track's current volume, or from 0 when the
                        // track is not loaded.
                        final float fadeValue = (current == null) ? 0.0f : current.getProgress();
                        final SoundEffect effect = (SoundEffect) bank.sounds.get(track);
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
                        final SoundBank bank = scene.settings.getSampleData();
                        final String track = scene.ambienceTrack;
                        final SoundEffect effect = (SoundEffect) bank.sounds.get(track);
                        if (effect != null) {
                            // Without shaders, the track fades back in instead.
                            bank.fade(track, AppConfig.soundVolume.getValue());
                        }
                    }
                }
                /*
                 * Release focus from current component.
                 */
                scene.releaseFocus();
        } catch (final Exception ignored) {
            /*
             * Error condition. Ignore.
             */
        }
    }
}
