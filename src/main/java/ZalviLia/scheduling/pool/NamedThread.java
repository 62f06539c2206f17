package ZalviLia.scheduling.pool;

/**
 * Thread created by NamedThreadFactory, named after the factory's prefix.
 */
public final class NamedThread extends Thread
{
	public NamedThread(final Runnable r, final String prefix) 
	{
		super(r, prefix);
	}
}
