package ZalviLia.animation;

import java.util.concurrent.TimeUnit;

/**
 * Runs one tween on its own thread, moving position toward target and reporting each value through
 * onProgress.
 */
public abstract class Tweener implements Runnable 
{

    private volatile Thread thread = null;
	private float position = 0.0f;
	private float target = 0.0f;
	private boolean reverse = false;
	private int stepDelay;	
	private float increment;
	protected EndBehavior endBehavior =  null;
	private volatile boolean stopRequested = false;

	//callbacks implemented by subclasses
	protected abstract void onProgress(float p);
	protected abstract void onReverseComplete();
	protected abstract void onComplete();
	protected abstract void onFinish();


	public Tweener() 
	{
		super();
	}
   
	public final synchronized void start(boolean reverse, float p0, float p, int duration, int stepCount, EndBehavior endBehavior) 
	{
		// A tween still running is stopped, and its worker has ended, before its fields are replaced.
		final Thread running = thread;
		if (running != null) {
			stopRequested = true;
			while (running.isAlive()) {
				try {
					wait(10); // releases the lock that the worker's steps take
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			stopRequested = false;
		}
	    this.reverse = reverse;
		target = p;
		// stepCount must be nonzero, since duration / stepCount is integer division. Going from
		// 0 to 1 with duration 500 and stepCount 10 gives increment 0.1 and a 50 ms pause per step.
		increment =  Math.abs(p0 - p) / stepCount;
		stepDelay = duration / stepCount; // delay in milliseconds between two steps
		position = p0;
		this.endBehavior = endBehavior;
		
		//clamp the starting value to [0, 1] for the check below
		if (p0 > 1.0f) {
			p0 = 1.0f;
		} else if (p0 < 0.0f) {
			p0 = 0.0f;
		}
		
		//if already at the target execute onFinish and return
		if (reverse && p0 <= target) {
			onFinish();
			return;
		} else if (!reverse && p0 >= target) {
			onFinish();
			return;
		}

    	//start the thread
   		startThread();
	}
	
	private synchronized void startThread() 
	{
        // Only one worker thread at a time; run clears the field when it ends.
        if (thread == null) {
            thread = new Thread(this);
            thread.setPriority(Thread.NORM_PRIORITY);
            thread.start();
        }
    }
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		if (reverse) {
			
			// The last reported value can pass the target by up to one increment.
			while (position >= target) {

				// A stop reports the target so listeners end on it; only the reverse direction
				// also calls onFinish.
				if (stopRequested) {
					onProgress(target);
					onFinish();
					thread = null;
					return;
				}

				position -= increment;
				step();
			}
			
		} else {
			while (position <= target) {

				if (stopRequested) {
					onProgress(target);
					thread = null;
					return;
				}

				position += increment;
				step();
			}
		}
		sleep(stepDelay);
		// Cleared before the callbacks so that a callback can start a new tween.
		thread = null;
		
		if (stopRequested) {
			return;
		}

		if (reverse)
		{
			// Only a reverse run ending near zero counts as finished; onReverseComplete fires
			// either way.
			if (position <= 0.05f)
			{
				onFinish();
			}
			onReverseComplete();
		}
		else
		{
			onComplete();
		}
	}

    private synchronized void step() 
	{
		//invoke listeners
		onProgress(position);
		//sleep for duration
		sleep(stepDelay);
    }

	private synchronized void sleep(long wait) 
	{
		try {
			//wait is in milliseconds
	        TimeUnit.MILLISECONDS.sleep(wait);
	        Thread.yield();
		} catch (final InterruptedException e){
			Thread.currentThread().interrupt(); // set interrupt flag
		}
	}
	
	public synchronized final void setStopRequested(boolean stop) 
	{
		this.stopRequested = stop;
	}
}
