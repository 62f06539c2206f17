/*
 * Base for the sounds a SoundBank holds. It adds rewind, the current VolumeFader and a
 * notification listener to the Transition contract. ClipSound sets fader when a fade starts, and
 * VolumeFader reads listener and label directly.
 */
package ZalviLia.sound;

import ZalviLia.animation.Transition;
import ZalviLia.parsers.TreeNodeProvider;

public abstract class SoundEffect extends Transition {

 //------------------------------------------------------------------------
 // Members
 //------------------------------------------------------------------------

  //VolumeFader
  protected VolumeFader fader = null;

  //listener TreeNode
  protected TreeNodeProvider listener = null;

 //------------------------------------------------------------------------
 // Methods
 //------------------------------------------------------------------------

  public abstract void rewind();

  public void finishFade() {
    // A null fader means no fade was ever started. Only the most recent fader can be stopped from
    // here.
    if(fader!=null) {
      fader.setStopRequested(true);
    }
  }

 //------------------------------------------------------------------------
 // Setters/Getters
 //------------------------------------------------------------------------

  public final void setListener(final TreeNodeProvider tnp) { listener = tnp; }

  /**
   * Once cleared, ClipSound.update skips its notification.
   */
  public final void clearListener() { listener = null; }

}
