/*
 * Holds a flag that run sets and reset clears; both methods synchronize on the instance, so writes
 * made from different threads are seen in order.
 */
package ZalviLia.scheduling;

public final class RunOnceFlag implements Runnable 
{
	//------------------------------------------------------------------------------------------------

	private boolean once = false;
	
	//------------------------------------------------------------------------------------------------
	/*(non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override 
	public final synchronized void run()
	{
		System.nanoTime();
		
		if (!once)
			{
				// Later runs leave the flag set until reset is called.
				once = true;
			}
	}
	
	//------------------------------------------------------------------------------------------------
	
	public final synchronized void reset()
	{
		once = false;
	}
	
	//------------------------------------------------------------------------------------------------
}
