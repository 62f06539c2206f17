package ZalviLia.animation;

public abstract class Transition 
{
	/**
	 * Progress is a fraction that starts at 1.0, so a new transition reads as complete until it is
	 * animated.
	 */
	protected float progress = 1.0f;
	protected float floor = 0.0f;
	
	public String label = "";
	protected String description = "";
	
	
	/**
	 * Volatile so that writes from an animation thread are seen by threads calling isStopped.
	 */
	protected volatile boolean running = false;
	protected volatile boolean stopped = false;

	public abstract void animateTo(float p, int millis, int steps, EndBehavior endBehavior);
	public abstract void animateRange(float p, float p2, int millis, int steps);

	public abstract void setProgress(float p);
	
	public abstract void update2();
	public abstract void draw();

    public final float getProgress() 
    {
        return progress;
    }
    
    public final boolean isStopped() 
	{
		return stopped;
	}
	
	public abstract void requestStop(boolean askPrompt);
	
	public abstract void start();

}
