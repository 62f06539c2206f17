/*
 * Supplies threads for an executor by wrapping each submitted runnable in a NamedThread that
 * carries the prefix given at construction.
 */
package ZalviLia.scheduling.pool;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory
{
	/**
	 * The prefix is set once in the constructor, and every thread this factory creates receives
	 * it.
	 */
	private String prefix = "";

	//------------------------------------------------------------------------------------------------

	/**
	 * @param prefix passed on to every created thread
	 */
	public NamedThreadFactory(final String prefix) 
	{
		this.prefix = prefix;
	}

	//------------------------------------------------------------------------------------------------
	/*(non-Javadoc)
	 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
	 */
	@Override
	public final Thread newThread(Runnable r) 
	{
		// A new NamedThread is made on every call, and none are pooled or reused here.
		return new NamedThread(r, prefix);
	}

	//------------------------------------------------------------------------------------------------
}

//--------------------------------------------------------------------------------------------------
