/*
 * A ThreadPoolExecutor whose keep-alive time is fixed at zero, so only the core size, maximum
 * size, queue, thread factory and rejection handler come from the caller. Its beforeExecute,
 * afterExecute and terminated overrides just call the base versions, and they are final.
 */
package ZalviLia.scheduling.pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TracedThreadPool extends ThreadPoolExecutor 
{
	//------------------------------------------------------------------------------------------------
    
    /* (non-Javadoc)
     * @see java.util.concurrent.ThreadPoolExecutor#ThreadPoolExecutor(int, int, long, java.util.concurrent.TimeUnit, java.util.concurrent.BlockingQueue, java.util.concurrent.ThreadFactory, java.util.concurrent.RejectedExecutionHandler)
     */
    public TracedThreadPool( final int core, final int maximum, final TimeUnit tu, 
    		final BlockingQueue<Runnable> queue, 
    		final ThreadFactory factory, 
    		final RejectedExecutionHandler rejectedHandler )
    {        
        // With a keep-alive of zero, threads above the core size end as soon as they are idle, so
        // the TimeUnit only qualifies that zero.
        super(core, maximum, 0L, tu, queue, factory, rejectedHandler);         
    } 
    
    //------------------------------------------------------------------------------------------------
 
    @Override    
    protected final void beforeExecute(Thread t, Runnable r)
    {
        // Runs on the worker thread just before each task.
        super.beforeExecute(t, r);  
    }
    
    //--------------------------------------------------------------------------------------------------
    
    @Override    
    protected final void afterExecute(Runnable r, Throwable t)
    {
        // t is non-null when the task threw; futures from submit catch their own exceptions, so
        // those tasks arrive here with t null.
        super.afterExecute(r, t);
    }
	     
    //--------------------------------------------------------------------------------------------------
    
    @Override    
    protected final void terminated()
    {
    	// Called once, after shutdown, when every queued task has finished.
    	super.terminated();
    }  
        
    //--------------------------------------------------------------------------------------------------
}
