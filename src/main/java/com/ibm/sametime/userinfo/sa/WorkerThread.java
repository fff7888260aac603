/*
 * Runs the worker loop, calling the manager's processNextRequest until the manager's stop flag is
 * set, and then releases this thread's Notes session resources before exiting. Each call blocks
 * inside the manager while the queue is empty, so the loop does not spin.
 */
package com.ibm.sametime.userinfo.sa;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userinfobb.NotesSessionsHandler;

/**
 * Description: each thread will remove request first from the list, process it, send the result and
 * then take another request. runs local/remote request
 * 
 */
public class WorkerThread extends Thread
{
	/**
	 * One-based number assigned by startThreads, used only in log messages.
	 */
	private final int _threadIndex;	
	private final UserInfoRequestManager _queueManager;
	private static final STLogger s_logger = STLogger.getNewInstance(WorkerThread.class);
	
	/**
	 * Constructors
	 * @param threadIndex
	 * @param mgr manager for the request queue
	 */		
	public WorkerThread(int threadIndex, UserInfoRequestManager mgr) 
	{
		_threadIndex = threadIndex;
		_queueManager = mgr;
	}
	
	/**
	 * The main thread loop.
	 * Process next request and sleep until we have a new request to process
	 */		
  public void run()
  {
  	if (s_logger.isInfoEnabled())
  		s_logger.info("run", "UserInfoSA: WorkerThread_" + _threadIndex + " is running"); 

  	while (!_queueManager.isStopThreadsNeeded())
    {
  		try
      {
  			if (s_logger.isInfoEnabled())
	  			s_logger.info("run", "UserInfoSA: ProcessNextRequest method is invoked by WorkerThread_" + _threadIndex);
  			_queueManager.processNextRequest();
      }
      catch (Throwable t)
      {    	
      	// Throwable is caught, so even an Error from one request leaves the thread alive to take
      	// the next request.
      	s_logger.severe("run", "working thread handles RuntimeException", t);
      }
    }
  	// The session release is per thread, so it has to run here on the worker itself at the end of
  	// run, not from the code that calls stop.
  	if(NotesSessionsHandler.getInstance().isInitialized())
  	{
  		if(s_logger.isFinestEnabled())
  			s_logger.finest("run", "NotesSessionsHandler initialized - need to term notes resources before exiting");
  		NotesSessionsHandler.getInstance().termSessionForThread();
  	}
  	if (s_logger.isInfoEnabled())
  		s_logger.info("run", "WorkerThread_" + _threadIndex + " is stoped");
  }
}
