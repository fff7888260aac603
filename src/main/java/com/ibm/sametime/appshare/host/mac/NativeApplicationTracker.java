/*
 * Thin bridge that allocates an empty WindowLocationUpdate and lets the native side fill it in.
 */
package com.ibm.sametime.appshare.host.mac;

import com.ibm.collaboration.realtime.appshare.host.WindowLocationUpdate;

/**
 * <p> Bridge to the native window-location tracker. </p>
 */
public class NativeApplicationTracker
{
	

	public WindowLocationUpdate getWindowLocationUpdate(int mode, int hwnd)
	{
		WindowLocationUpdate update = new WindowLocationUpdate();
		// The native call writes mode and bounds into the passed object in place, so each call
		// returns a fresh update.
		nativeGetWindowLocationUpdate(mode, hwnd, update );
		
		return update;	
	}
	
	//native calls
	public static native void nativeGetWindowLocationUpdate(int mode, int hwnd, WindowLocationUpdate update );
}
