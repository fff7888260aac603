/*
 * Window and monitor selection backed by static native calls. Both lists follow one pattern: a
 * native create call builds a list on the native side and returns its count, then per-index
 * getters are called for 0 to count-1. The only Java-side state is the cached shared-frame handle,
 * kept at -1 while no frame exists.
 */
package com.ibm.sametime.appshare.host.mac;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;
import com.ibm.collaboration.realtime.appshare.host.SelectionServices;
import com.ibm.collaboration.realtime.appshare.host.WindowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains all native calls dealing with window/monitor selection.
 */
public class NativeSelectionService implements SelectionServices{
	// Private Member Variables ///////////////////////////////////////////////////////////////////
	private int sharedFrameHandle = -1;
	
	// Native Methods /////////////////////////////////////////////////////////////////////////////
	public static native int  nativeCreateWindowList();
	public static native int  nativeGetWindowHandle(int current);
	public static native String nativeGetWindowTitle(int current);
	public static native byte[] nativeGetWindowIcon(int current);
	public static native void nativeBringWindowToFront(int handle);

	public static native int  nativeCreateSharedFrame(String name, String title, String tooltip, boolean bAllWindows);
	public static native int nativeDeleteSharedFrame(int handle);
	public static native void nativeHighlightWindow(int handle);
	public static native void nativeUnhighlightWindow();
	public static native void nativeHighlightMonitor(int handle, boolean highlight);
	public static native void nativeUnhighlightMonitor();

	public static native int  nativeCreateMonitorList();
	public static native String nativeGetMonitorInfo(int current, MonitorInfo mi);
	public static native void nativeDeleteMonitorList();

	
	public void bringWindowToFront(int windowRef) {	
		nativeBringWindowToFront(windowRef);
	}

	public int createSharedFrame(
		String name, String title, String tooltip, boolean bAllWindows)
	{
		// Only create the shared frame if we haven't already.
		if(sharedFrameHandle < 0)
		{
			sharedFrameHandle = nativeCreateSharedFrame(
				name, title, tooltip, bAllWindows);
		}
		
		return sharedFrameHandle;
	}
	
	public void deleteSharedFrame(int handle) {
		// The caller's handle is what gets deleted, not the cached one, and the cache is cleared
		// either way; the native return value is discarded.
		nativeDeleteSharedFrame(handle);
		sharedFrameHandle = -1;
	}
	
	public void selectWindow(int handle) {
		nativeHighlightWindow(handle);
	}

	public void deselectWindow() {
		nativeUnhighlightWindow();
	}
		
	public List<WindowInfo> getWindowList() 
    {
		int count = 0;
		int windowHandle = 0;
		String windowTitle = null;
		byte[] windowIcon = null;

		List<WindowInfo> windows = new ArrayList<>(16);

    	try
    	{
		// Must run before the per-index getters, which read the list it builds; a count of zero or
		// less leaves the result empty.
		count = nativeCreateWindowList();

		for(int i = 0; i < count; i++)
		{
			windowHandle = nativeGetWindowHandle(i);
			windowTitle = nativeGetWindowTitle(i);
			windowIcon = nativeGetWindowIcon(i);

			windows.add(new WindowInfo(windowHandle, windowTitle, windowIcon));
		}
	}
    	catch(RuntimeException e)
    	{
    		// On a RuntimeException the windows gathered so far are still returned, so the list
    		// may be partial rather than absent.
    		e.printStackTrace();
    	}

	return windows;
    }
	
	public List<MonitorInfo> getMonitorList() 
    {
		List<MonitorInfo> monitorList = new ArrayList<>(10);
		
		try
		{
			MonitorInfo pmi = null;

			int count = nativeCreateMonitorList();

			for(int i = 0; i < count; i++ )
			{
				pmi = new MonitorInfo();
				// The native call fills the bounds, handle and primary flag of pmi and returns the
				// name, which is stored separately.
				pmi.name = nativeGetMonitorInfo( i, pmi );
				monitorList.add(pmi);
			}
		}
		catch(RuntimeException e)
		{
    		e.printStackTrace();
		}
		finally
		{
			// Runs even when creation or a lookup throws, so the native monitor list is released
			// on every path.
			nativeDeleteMonitorList();
		}
		
		return monitorList;
    }

	public void highlightMonitor(int monitorId, boolean paintAsShared) {
		nativeHighlightMonitor( monitorId, paintAsShared );
	}

	public void unHighlightMonitor() {
		nativeUnhighlightMonitor();
	}

	
}
