package com.ibm.sametime.appshare.host.linux;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.AppTracker;
import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.host.WindowLocationUpdate;

/**
 * Implements an AppTracker for Linux
 *
 */
public class AppTrackManager implements AppTracker {

	// Retrieve window movement information
	NativeApplicationTracker tracker = null;
	// Current tracking information
	WindowLocationUpdate currentWindowLocUpdate = null;
	
	// The <CODE>int</CODE> value of the sharing mode
	private int sharingMode = 0;
	
	// The <CODE>int</CODE> value of the share context
	private int sharingHandle = 0;
	
	/**
	 * Starts true; doNotTrack clears it and prepareToTrack sets it again. While false, getUpdate
	 * returns null without querying the native tracker.
	 */
	private boolean doTracking = true;
	
	/**
	 * Creates the native tracker used to query window locations.
	 */
	public AppTrackManager() {
		tracker = new NativeApplicationTracker();
	}

	/**
	 * This is used to prepare yourself for a pause
	 */
	public void doNotTrack() {
		doTracking = false;
	}
	
	/**
	 * Get the current capture area. 
	 * 
	 * @return The current capture area or null if none is available 
	 */
	public CaptureArea getCurrentlyTrackedCaptureArea() {
		// Returns null until prepareToTrack has stored a baseline. It ignores doTracking and
		// builds a new CaptureArea on each call.
		CaptureArea captureArea = null;
		if( currentWindowLocUpdate != null ) {
			captureArea = getAreaFromUpdate(currentWindowLocUpdate);
		}
		return captureArea;
	}
	
	/** Query the tracker for the current update. 
	 * 
	 * @return The update or null if nothing changed
	 */
	public Update getUpdate() {
		Update update = null;
		// A native query happens only after prepareToTrack has set a baseline and while tracking
		// is enabled; otherwise null is returned.
		if( currentWindowLocUpdate != null && doTracking) {
			WindowLocationUpdate newUpdate = tracker.getWindowLocationUpdate(sharingMode, sharingHandle);
			// Compare the new update with the current one to see if anything
			// changed (modes 0, 1 and 2 as reported by the native tracker)
			if( newUpdate.mode == 2 ) {
				update = new Update(2,0,0,0,0);
			} else if( newUpdate.mode == 1 &&
					currentWindowLocUpdate.mode != 1 ) {
				update = new Update(1,0,0,0,0);
			} else if( newUpdate.mode == 0
					&& currentWindowLocUpdate.mode != 0 ) {
				update = new Update(0, newUpdate.x, newUpdate.y, newUpdate.width, newUpdate.height);
			} else if( newUpdate.mode == 0
					&& currentWindowLocUpdate.mode == 0
					&& (newUpdate.x != currentWindowLocUpdate.x  
					|| newUpdate.y != currentWindowLocUpdate.y 
					|| newUpdate.width != currentWindowLocUpdate.width 
					|| newUpdate.height != currentWindowLocUpdate.height )) {
				update = new Update(0, newUpdate.x, newUpdate.y, newUpdate.width, newUpdate.height);
			}
			// Save current update
			if( update != null ) {
				// The baseline moves only when an update is reported, so each comparison is
				// against the last reported state, not the last query.
				currentWindowLocUpdate = newUpdate;
			}
		}
		return update;
	}
	
    /**
   	 * Start tracking the window described by the supplied sharing mode and
   	 * handle. Returns the current capture area for the tracked window.
   	 * 
   	 * @param sharingMode
   	 *            The sharing selection mode
   	 * @param sharingHandle
   	 *            The context of sharing
   	 * @return The <CODE>CaptureArea</CODE> of the tracked window (desktop).
   	 * 
   	 */
	public CaptureArea prepareToTrack(int sharingMode, int sharingHandle) {
		this.sharingMode = sharingMode;
		this.sharingHandle = sharingHandle;
		// The native result becomes the comparison baseline for later getUpdate calls.
		currentWindowLocUpdate = tracker.getWindowLocationUpdate(sharingMode, sharingHandle);
		CaptureArea captureArea = getAreaFromUpdate(currentWindowLocUpdate);
		// Clears an earlier doNotTrack, so a paused manager resumes after prepareToTrack.
		doTracking = true; // Enable tracking
		return captureArea;
	}

	/**
	 * Pulls out the capture area information from an update.
	 * @param update  The WindowLocationUpdate 
	 * @return The <CODE>CaptureArea</CODE> 
	 */
	private CaptureArea getAreaFromUpdate(WindowLocationUpdate update) {
		CaptureArea area = new CaptureArea();
		area.setArea(update.x, update.y, update.width, update.height);
		return area;
	}

}
