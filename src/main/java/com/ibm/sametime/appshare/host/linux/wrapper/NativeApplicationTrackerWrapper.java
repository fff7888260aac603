/*
 * Runs window-location queries against the native application tracker while holding SWT's GTK
 * lock. Any Throwable becomes a SEVERE log entry and a null result, so callers get null both when
 * the query fails and when the native call itself returns null.
 */
package com.ibm.sametime.appshare.host.linux.wrapper;

import com.ibm.collaboration.realtime.appshare.host.WindowLocationUpdate;
import com.ibm.sametime.appshare.host.linux.NativeApplicationTracker;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.internal.gtk.OS;

@SuppressWarnings("deprecation")
public class NativeApplicationTrackerWrapper
{
	private static Logger logger = Logger.getLogger(NativeApplicationTrackerWrapper.class.getName());
	
	private NativeApplicationTracker tracker = null;
	
	public NativeApplicationTrackerWrapper()
    {
		tracker = new NativeApplicationTracker();
    }
	
	public WindowLocationUpdate getWindowLocationUpdate( int sharingMode, int sharingHandle )
	{
	    WindowLocationUpdate windowLoc = null;
	    try
	    {
	    	// The finally block releases the lock even when the native call throws.
	    	OS.lock.lock();
	    	windowLoc = tracker.getWindowLocationUpdate( sharingMode, sharingHandle);
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
		
		return windowLoc;
	}

}
