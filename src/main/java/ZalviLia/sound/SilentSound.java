/*
 * Stands in as a SoundEffect that SoundBank registers when the configured sound system is not Java
 * Sound, so calls by name still find an entry. Every override shown returns at once, including
 * finishFade, so no fader is made and no line is touched.
 */
package ZalviLia.sound;

import ZalviLia.animation.EndBehavior;

/**
* A sound that does nothing, used when the Java sound system is not selected.
* @see SoundEffect
*/
public final class SilentSound extends SoundEffect {

    @Override
    public final void close() { return; }

    @Override
    public final void play(final boolean pause) { return; }

    @Override
    public final void stop() { return; }

    @Override
    public final void rewind() { return; }

    @Override
    public final void pause() { return; }

    @Override
    public final void animateTo(final float start, final int duration, final int interval, final EndBehavior endBehavior) { return; }

    @Override
    public final void animateRange(final float start, final float end, final int duration, final int interval) { return; }

    @Override
    public final void finishFade() { return; }

    @Override
    public final void setProgress(final float newValue) { return; }
}
