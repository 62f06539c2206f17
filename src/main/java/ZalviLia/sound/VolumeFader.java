/*
 * Turns a Tweener into a volume fade for one SoundEffect: each tween step becomes a setProgress
 * call. When the tween finishes, the end behavior decides whether the sound is paused, stopped,
 * closed or left playing. ClipSound creates a fresh fader for each animateTo or animateRange call
 * and passes itself as the sound.
 */
package ZalviLia.sound;

import ZalviLia.animation.EndBehavior;
import ZalviLia.animation.Tweener;
import ZalviLia.parsers.TreeNodeProvider;

public final class VolumeFader extends Tweener {

 //------------------------------------------------------------------------
 // Members
 //------------------------------------------------------------------------

    private SoundEffect sound;

 //------------------------------------------------------------------------
 // Construction & Destruction
 //------------------------------------------------------------------------

    protected VolumeFader(final SoundEffect sneff) { super(); sound = sneff; }

 //------------------------------------------------------------------------
 // Methods
 //------------------------------------------------------------------------

    @Override
    protected final synchronized void onProgress(float fraction) {
    // For a ClipSound the fraction is clamped to 0..1 and applied as master gain in decibels.
    sound.setProgress(fraction);
    }

    @Override
    protected final synchronized void onReverseComplete() {
      if (sound.listener != null) {
      final TreeNodeProvider notified = sound.listener;
      final String clipID = sound.label;
      final FadeDirection direction = FadeDirection.FADE_OUT;
      }
    }

    @Override
    protected final synchronized void onComplete() {
      if (sound.listener != null) {
      final TreeNodeProvider notified = sound.listener;
      final String clipID = sound.label;
      final FadeDirection direction = FadeDirection.FADE_IN;
      }
    }

    @Override
    protected final synchronized void onFinish() {
    // CONTINUE_AT_END leaves the sound as it is. For a ClipSound, pause keeps the position, stop
    // rewinds to zero and close closes the line.
    if(!endBehavior.equals(EndBehavior.CONTINUE_AT_END)) {
      if(endBehavior.equals(EndBehavior.PAUSE_AT_END)) {
      sound.pause();
      }
      else if(endBehavior.equals(EndBehavior.STOP_AT_END)) {
      sound.stop();
      }
      else if(endBehavior.equals(EndBehavior.CLOSE_AT_END)) {
      sound.close();
      }
    }
    }

    }
