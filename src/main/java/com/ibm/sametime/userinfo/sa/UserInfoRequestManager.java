/*
 * Queues user information requests and drains them with a pool of worker threads. Each worker
 * blocks on the shared queue, takes the oldest request, asks the user info manager for an XML
 * result chosen by the request's operation code, and sends that result back through the request
 * itself. The queue's monitor guards both the list and the stop flag, so adding, taking, stopping
 * and checking for stop all synchronize on it. Threads start from the constructor, so requests can
 * be added as soon as the object exists. After stop, waiting threads wake and return without
 * taking further work.
 */
package com.ibm.sametime.userinfo.sa;

import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.userinfo.userinfomgr.UserInfoMgr;
import com.ibm.sametime.userinfo.utils.UserInfoStatistics;

import java.util.AbstractList;
import java.util.Vector;

/**
 * Description: This class holds user information requests the SA received.
 * each thread will remove request first from this class, process it and send the result.
 * This class also starts the sa threads
 * 
 */
public class UserInfoRequestManager 
{	
	/**
	 * Requests are appended at the end and removed from index 0, so they are served in arrival
	 * order. Its monitor is the one lock for both the list and the stop flag.
	 */
	private final AbstractList _queue = new Vector();//holds user information requests	
	private boolean _stopThreads = false;//stop threads in this class
	/**
	 * Public and mutable; UserInfoRequestVP compares the result's character count against it and
	 * replaces longer results with the error document, so the default allows up to 65535
	 * characters.
	 */
	public static int s_resultMaxSize = 0xFFFF;// Default maximum result length
	private static final STLogger s_logger = STLogger.getNewInstance(UserInfoRequestManager.class);

	/**
	 * Constructors
	 * Create and start the worker threads
	 * @param numOfThreads is the number of threads to create
	 */	
	public UserInfoRequestManager(int numOfThreads)
	{		
		this.startThreads(numOfThreads);	
	} 

	/**
	 * Start working threads
	 * @param threadNum is number of working threads in this pool
	 */		
	private void startThreads(int threadNum)
	{
		if (s_logger.isInfoEnabled())
			s_logger.info("startThreads", "UserInfoSA: startThreads Number of worker threads: " + threadNum);
		// Indexes start at 1, so a count of 3 gives threads 1, 2 and 3; zero or a negative count
		// starts no threads at all.
		for (int i = 1; i <= threadNum; i++)
		{
			WorkerThread thread =  new WorkerThread(i, this);
			thread.start();
		}
	}

	/**
	 * Wait for the next request from the queue, process it and send the response
	 */		
	public void processNextRequest()
	{
		String methodName = "processNextRequest";
		UserInfoRequest oUserInfoReq = null;
		try
		{
			synchronized (_queue)
			{
				// A loop rather than a single wait, because notifyAll wakes every waiting worker
				// for one added request: with two waiting and one add, the second finds the queue
				// empty again and goes back to waiting.
				while (_queue.isEmpty() && !_stopThreads)
					_queue.wait();
				// Once stop is set, queued requests are left unremoved and the request stays null,
				// so the method returns without doing anything.
				if (!_stopThreads)
					oUserInfoReq = (UserInfoRequest) (_queue.remove(0));
			}
			if (oUserInfoReq != null) 
			{
				//handle request - send result only if the request can be responded
				if(oUserInfoReq.canRequestBeResponded())
				{
					String xmlResult = null;
					try
					{
						xmlResult = this.sendRequestToUserInfoMgr(oUserInfoReq);
					}
					catch(Exception ex)
					{
						s_logger.severe(methodName, "Error occurred while processing request, moving to next request. User ID:"+oUserInfoReq.getUserId(), ex);
						// Any failure in the lookup becomes the generic error document, so the
						// client still gets an answer and the worker thread carries on.
						xmlResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<userinfo  error=\"UNKNOWN\" />\n";
					}
					if (s_logger.isFinestEnabled())
						s_logger.finest(methodName, "Request prcessing is finished. User ID:" +oUserInfoReq.getUserId());								
					oUserInfoReq.sendResponse(xmlResult);
				}
				// Counted down for every dequeued request, answered or not, to balance the count
				// taken when it was added.
				if (STUserInfoSA.s_statisticsTraceEnabled)
				{
					UserInfoStatistics.getInstance().removeRequest();
				}
				
			}
		} 
		catch (InterruptedException ie) 
		{
			// An interrupt while waiting is only logged; the method returns and the worker loop
			// calls it again unless stop is set.
			s_logger.severe(methodName, ie.getMessage());
		}
	}

	/**
	 * Adds a user information request to the queue
	 * @param request The user info request to go on 
	 */			
	public void addRequest(UserInfoRequest request) 
	{
		// After stop the request is still queued but not counted, and it will never be taken
		// because processNextRequest no longer removes anything.
		if (!_stopThreads)
		{
			if (STUserInfoSA.s_statisticsTraceEnabled)
				UserInfoStatistics.getInstance().receivedRequests();
		}
		synchronized (_queue) 
		{
			_queue.add(request);
			// Wakes every waiting worker; the wait loop sends all but the one that takes the
			// request back to waiting.
			_queue.notifyAll();
		}
	}	
	
	/**
	 * Check if we need to stop threads
	 * @return true if threads should stop
	 */		
	public boolean isStopThreadsNeeded()
	{
		boolean stopThreads = false;
		synchronized (_queue) 
		{
			stopThreads = _stopThreads;
		}
		return stopThreads;
	}
	
	/**
	 * Stop threads in this SA
	 */		
	public void stop()
	{
		synchronized (_queue) 
		{
			_stopThreads = true;
			_queue.notifyAll();
		}
	}
	
	/*
	 *Sends request to UserInfoMgr and lets UserInfoMgr
	 *determine which method to call according to the request type
	 *@param oReq - request from a client
	 *@return result in XML format  
	 */	
	public String sendRequestToUserInfoMgr(UserInfoRequest oReq)
	{
		UserInfoMgr mgr = UserInfoMgr.getInstance();
		// The shared manager is initialized lazily on the first request that reaches it here.
		if (!mgr.isMgrInitialized())
		{
			mgr.init();
		}
		
		if (s_logger.isInfoEnabled())
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("UserInfoSA: operation =");
			buffer.append(oReq.getOperation());
			buffer.append(" userid=");
			buffer.append(oReq.getUserId());
			
			s_logger.info("sendRequestToUserInfoMgr",buffer.toString());
		}
		
		String xmlResult = null;
	
		// Codes 1, 2 and 3 select the lookups below; any other value, such as the -1 the servlet
		// uses when no operation parameter was sent, gives the error document.
		switch(oReq.getOperation()) //decide according to operation (GetValuesForUser/GetSetValues
		{
		//Extract user information values
		case 1:
			xmlResult = mgr.getDetailsForUser(oReq.getUserId(),oReq.getParams());
			break;

		//Extract administrator fields
		case 2:
			xmlResult = mgr.getDetailsListInSet(oReq.getSetId());
			break;

		//Extract administrator fields with values for specific user
		case 3:
			xmlResult = mgr.getSetValuesForUser(oReq.getUserId(),oReq.getSetId());
			break;

		//operation is none of the above
		default:
			xmlResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<userinfo  error=\"UNKNOWN\" />\n";
			break;
		}
		
		return xmlResult;
	}
	
	/**
	 * Taken without the queue lock; Vector synchronizes size itself, so the value is only a
	 * snapshot.
	 */
	public int getRequestQueueSize(){
		return _queue.size();
	}
}
