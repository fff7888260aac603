/*
 * Stand-in for the screen-sharing host framework's AppTracker role: follows the window being
 * shared and reports its moves, minimising and closing.
 */
package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.CaptureArea;

/**
 * Tracks the location of a shared window.
 */
public interface AppTracker {

	/**
	 * Starts tracking and returns the area of the tracked target.
	 */
	CaptureArea prepareToTrack(int sharingMode, int sharingHandle);

	/**
	 * Returns the change since the last reported location, or null.
	 */
	Update getUpdate();

	CaptureArea getCurrentlyTrackedCaptureArea();

	/**
	 * Pauses tracking until the next prepareToTrack.
	 */
	void doNotTrack();
}
