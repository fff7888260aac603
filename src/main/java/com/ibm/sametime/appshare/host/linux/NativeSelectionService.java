package com.ibm.sametime.appshare.host.linux;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;
import com.ibm.collaboration.realtime.appshare.host.SelectionServices;
import com.ibm.collaboration.realtime.appshare.host.WindowInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service to collect information about available sharable window resources.
 * 
 */
public class NativeSelectionService implements SelectionServices {

	private static Logger logger = Logger.getLogger(NativeSelectionService.class.getName());
	
	// remember Shared Frame OS handle (for native function calls)
	private int sharedFrameHandle = -1;
	
	/**
	 * Bring the particular window up to the front.
	 *
	 * @param contextId The id of the window
	 */
	public void bringWindowToFront(int contextId) {
		nativeBringWindowToFront(contextId);
	}

	/**
	 * Creates a system specific shared frame.
	 * 
	 * @param title Title of the shared frame
	 * @param subtitle Subtitle of the shared frame
	 * @param mode Mode the frame is used for
	 * @param isWindowList If this list is a window shared frame
	 * @return The OS context for the window
	 */
	public int createSharedFrame(String title, String subtitle, String mode, boolean isWindowList) {
		// only create one Shared Frame
		if (sharedFrameHandle < 0) {
			// Only one frame exists at a time. While a handle is held, later calls return it and
			// ignore the new title, subtitle, mode and flag. A negative native result leaves the
			// field negative, so the next call tries again.
			sharedFrameHandle = nativeCreateSharedFrame(title,subtitle,mode,isWindowList);
		} 
		return sharedFrameHandle;
	}

	/**
	 * Delete Shared Frame
	 * 
	 * @param contextId The handle of the shared frame
	 */
	public void deleteSharedFrame(int contextId) {
		// The stored handle is reset whatever contextId was passed. The native result is ignored.
		nativeDeleteSharedFrame(contextId);
		// no shared frame handle existing any more
		sharedFrameHandle = -1;
	}

	/**
	 * Select this window for sharing
	 * 
	 * @param contextId The handle of the shared window selected
	 */
	public void selectWindow(int contextId) {
		nativeHighlightWindow(contextId);
	}

	/**
	 * Deselect the currently selected window.
	 */
	public void deselectWindow() {
		nativeUnhighlightWindow();
	}

	 /**
     * Get the current list of sharable windows.
     *
     * @return The list of windows
     */
	public List<WindowInfo> getWindowList() {
		// 16 is only the initial capacity; the list grows as needed.
		List<WindowInfo> windows = new ArrayList<WindowInfo>(16);

		int i = 0;
		int size, handle;
		String title = null;
		byte[] iconPng = null;
		
		// Retrieve the window list from the OS
		size = nativeCreateWindowList();
		// Retrieve information about all windows to share
		for( i = 0; i < size; i++ ) {
			boolean bSkip = false;
			// Retrieve native handle of window
			handle = nativeGetWindowHandle(i);
			// Retrieve the title
			title = nativeGetWindowTitle(i);
			// Retrieve the icon
			iconPng = nativeGetWindowIcon(i);
			// Windows with a null title are dropped, so the list can be shorter than the native
			// count. A list position is not a native list position, so callers should use the
			// handle instead.
			if( !bSkip && title != null) {
				windows.add(new WindowInfo(handle, title, iconPng));
			}
		}
		return windows;
	}

    /**
     * Get the current list of available monitors to share.
     *
     * @return The list of monitors to share
     */
	public List<MonitorInfo> getMonitorList() {
		// 10 is only the initial capacity.
		List<MonitorInfo> monitors = new ArrayList<MonitorInfo>(10);
        int size = 0; int i=0;
        MonitorInfo monInf = null; 
		String name = null;
    	boolean bSkip = false;

    	// Retrieve number of monitors
        size = nativeCreateMonitorList();
        for( i=0; i < size; i++ ) {
        	// A fresh object per index means a monitor whose query failed leaves no partly filled
        	// entry in the list.
        	monInf = new MonitorInfo();
        	bSkip = false;
        	// A failure on one monitor is logged and only that monitor is skipped; the others are
        	// still collected.
        	try {
        		name = nativeGetMonitorInfo(i, monInf);
        	} catch( Throwable e ) {
        		logger.log(Level.SEVERE,e.getMessage(),e);
        		bSkip = true;
        	}   
        	if(!bSkip) {
        		// The name comes from the return value, not from a field set by the native call.
        		monInf.name = name;
        		monitors.add(monInf);
        	}
        }
        // Always reached once the list is created, because per-monitor failures are caught inside
        // the loop.
        nativeDeleteMonitorList();
		return monitors;
	}

    /**
     * Highlight the particular monitor.
     * 
     * @param monitorIndex the monitor to highlight
     * @param fullScreen Highlight the complete monitor
     */
	public void highlightMonitor(int monitorIndex, boolean fullScreen) {
        // monitorIndex is the native index. It matches the position in getMonitorList only when no
        // monitor was skipped.
        nativeHighlightMonitor(monitorIndex, fullScreen);
	}
    
	/**
	 * Stop highlighting all monitors. 
	 */
	public void unHighlightMonitor() {
        nativeUnhighlightMonitor();
	}
	
	// Calls into the native library for system specific implementation
	
	/**
	 * Create a temporary window list
	 * 
	 * @return The number of windows in the list to retrieve
	 */
	public static native int nativeCreateWindowList();

	/**
	 * Return the handle of the particular window
	 *
	 * @param pos The position of the window in the list (0-based)
	 * @return The OS handle of the window
	 */
	public static native int nativeGetWindowHandle(int pos);
	
	/**
	 * Return the title of the particular window
	 *
	 * @param pos The position of the window in the list (0-based)
	 * @return The windows title or <CODE>null</CODE> if invalid
	 */
	public static native String nativeGetWindowTitle(int pos);
	
	/**
	 * Return the icon of the particular window
	 *
	 * @param pos The position of the window in the list (0-based)
	 * @return The windows icon
	 */
	public static native byte[] nativeGetWindowIcon(int pos);

	/**
	 * Bring the particular window up to the front.
	 *
	 * @param handle The handle of the window to raise
	 */
	public static native void nativeBringWindowToFront(int handle);

	/**
	 * Creates a system specific shared frame.
	 * 
	 * @param title Title of the shared frame
	 * @param subtitle Subtitle for the shared frame
	 * @param context The <CODE>String</CODE> name of the context
	 * @param isWindowList If this list is a window shared frame
	 * @return The OS context for the window
	 */
	public static native int nativeCreateSharedFrame(String title, String subtitle, String context, boolean isWindowList);

	/**
	 * Delete Shared Frame
	 * 
	 * @param contextId The handle of the shared frame
	 * @return The native result
	 */
	public static native int nativeDeleteSharedFrame(int contextId);
	
	/**
	 * Select this window for sharing
	 * 
	 * @param handle The handle of the window to select
	 */
	public static native void nativeHighlightWindow(int handle);

	/**
	 * Deselect the currently selected window.
	 */
	public static native void nativeUnhighlightWindow();

	/**
     * Highlight the particular monitor.
     * 
     * @param monitorIndex the monitor to highlight
     * @param fullScreen Highlight the complete monitor 
     */
	public static native void nativeHighlightMonitor(int monitorIndex, boolean fullScreen);
    
	/**
	 * Stop highlighting all monitors. 
	 */
	public static native void nativeUnhighlightMonitor();
	
	/**
	 * Shuts down the monitor list.
	 * 
	 */
	public static native void nativeDeleteMonitorList();

	/**
	 * Create the list of monitors on the system
	 *
	 * @return The number of monitors on the system
	 */
	public static native int nativeCreateMonitorList();
	
    /** Return the details about a particular monitor
     * 
     * The name is set as the return method value.
     * 
	 * @param i The index of the monitor (0-n)
     * @param monInf The monitor info that will be filled in 
     * @return The monitor name
     */
    public static native String nativeGetMonitorInfo(int i, MonitorInfo monInf);

}
