/*
 * Abstract animated value: subclasses drive progress and the playing flag through the animate,
 * play, pause and stop methods. Callers read them through getProgress and isPlaying. Progress
 * starts at 1.0.
 */
package ZalviLia.animation;

public abstract class Transition 
{
	protected float progress = 1.0f;
	protected float pan = 0.0f;
	
	public String label = "";
	protected String directory = "";
	
	
	/**
	 * Volatile so that writes from an animation thread are seen by threads calling isPlaying.
	 */
	protected volatile boolean looping = false;
	protected volatile boolean playing = false;

	/**
	 * The endBehavior argument chooses what happens once p is reached, as listed in EndBehavior.
	 */
	public abstract void animateTo(float p, int millis, int steps, EndBehavior endBehavior);
	public abstract void animateRange(float p, float p2, int millis, int steps);

	public abstract void setProgress(float p);
	
	public abstract void stop();
	public abstract void pause();

    public final float getProgress() 
    {
        return progress;
    }
    
    public final boolean isPlaying() 
	{
		return playing;
	}
	
	public abstract void play(boolean pause);
	
	public abstract void close();

}
