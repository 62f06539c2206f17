/*
 * Kinds of playback change: a stop, or a restart of a looping ClipSound.
 */
package ZalviLia.sound;

public enum PlaybackEvent {

 //------------------------------------------------------------------------
 // Constants
 //------------------------------------------------------------------------

    STOPPED,
    REPLAYED

}
