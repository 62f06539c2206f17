package ZalviLia.animation;

/**
 * Chosen for each animateTo request; decides what the transition does once that request reaches
 * its target.
 */
public enum EndBehavior 
{
	/** Maintain progress at its final value, accepting any future animation requests. */
	CONTINUE_AT_END,

	/** Maintain progress at its final value, refusing future animation requests until the transition is reset */
	PAUSE_AT_END,

	/** Stop the transition when it reaches the end of the current animation request */
	STOP_AT_END,

	/** Ask the transition to close as soon as it reaches the end of the current animation request */
	CLOSE_AT_END
}
