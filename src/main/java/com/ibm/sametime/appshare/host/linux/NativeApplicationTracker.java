package com.ibm.sametime.appshare.host.linux;

import com.ibm.collaboration.realtime.appshare.host.WindowLocationUpdate;

/**
 * This class handles all the native tracking of application windows. 
 *
 */
public class NativeApplicationTracker  {

	public NativeApplicationTracker() {
	}
	
	/**
	 * Retrieve update tracking information for this monitor
	 * 
	 * @param mode The sharing selection mode
	 * @param contextId The <CODE>int</CODE> context of sharing
	 * @return the tracking information
	 */
	public WindowLocationUpdate getWindowLocationUpdate(int mode, int contextId ) {
		// Each call hands the native side a new object to fill, so a caller's saved baseline is a
		// different object from the next query's result.
		WindowLocationUpdate update = new WindowLocationUpdate();
		nativeGetWindowLocationUpdate(mode, contextId, update);
		return update;
	}

	// Calls into the native library for system specific implementation
	
	/**
	 * JNI call to query data from the native tracking thread.
	 *  
	 * @param mode The sharing selection mode
	 * @param contextId The <CODE>int</CODE> context of sharing
	 * @param update Filled in with the provided information
	 */
	public static native void nativeGetWindowLocationUpdate(int mode, int contextId, WindowLocationUpdate update) ;
	
}
