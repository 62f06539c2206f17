/*
 * Direction of a volume fade: FADE_IN when a fade completes, FADE_OUT when it completes in
 * reverse.
 */
package ZalviLia.sound;

public enum FadeDirection {

 //------------------------------------------------------------------------
 // Constants
 //------------------------------------------------------------------------

    FADE_IN, //RISE
    FADE_OUT //LOWER

}
