package com.ibm.sametime.appshare.host.mac;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.AppTracker;
import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.host.WindowLocationUpdate;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Implementation of interface to support window-tracking </p>
 */
public class AppTrackManager implements AppTracker
{
	/**
	 * Native application tracker to interact with native-method side.
	 */
    NativeApplicationTracker tracker = null;
    
    /**
     * The last known update.
     */
	WindowLocationUpdate currentWindowLocUpdate = null;
    
	/**
	 * Tracking mode passed to the native tracker.
	 */
    private int sharingMode = 0;

    /**
     * Handle to the thing we're tracking
     */
    private int sharingHandle = 0;

    /**
     * Flag to note if tracking needs to be done.
     */
    private boolean doTracking = true;

    /**
     * the logger
     */
    private static Logger logger = Logger.getLogger(AppTrackManager.class.getName());
    
    /**
     * Constructor. 
     */
	public AppTrackManager() 
	{
		// One native tracker is created per manager and reused for every poll.
		this.tracker = new NativeApplicationTracker();
	}

	/**
	 * Allow a caller to suspend tracking.
	 */
	public void doNotTrack() 
	{
		// getUpdate() returns null from now on, until prepareToTrack() sets tracking back on.
		this.doTracking = false;
	}

	/**
	 * Get the last-known capture-area.
	 * 
	 * @return the area of the last accepted update, or null if
	 * nothing has been prepared for tracking yet.
	 */
	public CaptureArea getCurrentlyTrackedCaptureArea() 
	{
		// Stays null until prepareToTrack() has run at least once.
		CaptureArea captureArea = null;
		if (this.currentWindowLocUpdate != null) {
			captureArea = getAreaFromUpdate(this.currentWindowLocUpdate);
		}
		return captureArea;
	}

	/**
	 * Get the newly-tracked update.
	 * 
	 * @return When there is an update worth reporting,
	 * this will return a brand new update. Otherwise
	 * it will return null.
	 */
	public Update getUpdate() 
	{
		// Give the default case, kindly report NO change.
		Update update = null;
		
		// Let's see if it is really a tracked thing. And only if tracking
		// enabled.
		if ((this.currentWindowLocUpdate != null) && (this.doTracking)) 
		{
			// Go ask the native-tracker for updates
			WindowLocationUpdate wlu = tracker.getWindowLocationUpdate( this.sharingMode, this.sharingHandle );
			// Modes: 0 = active, 1 = minimized, 2 = gone
			if( wlu.mode == 2 )
			{
				// Window is DEAD already. So report it
				update = new Update(2, 0, 0, 0, 0);
			}
			else if (wlu.mode == 1)
			{
				// Minimizing is reported only on the change into mode 1, not on every poll while
				// the window stays minimized.
				if (this.currentWindowLocUpdate.mode != 1) 
				{
					// Window is now minimized. But wasn't before
					update = new Update(1, 0, 0, 0, 0);
				}
				else
				{
					// Still minimized: nothing to report, so null is returned.
				}
				
			}
			else if (wlu.mode == 0)
			{
				// Coming back from minimized or gone always reports the full bounds, even if they
				// match the ones stored before.
				if (this.currentWindowLocUpdate.mode != 0) 
				{
					// Window is not minimized or gone. And it waS before. So report on it
					update = new Update(0, wlu.x, wlu.y, wlu.width, wlu.height );
				}
				else if (this.currentWindowLocUpdate.mode == 0)
				{
					// Window was AND is active. so now we actually do some
					// area-comparisons
					if ( wlu.x != this.currentWindowLocUpdate.x
						|| wlu.y != this.currentWindowLocUpdate.y
						|| wlu.width != this.currentWindowLocUpdate.width
						|| wlu.height != this.currentWindowLocUpdate.height ) 
					{
						// If the tracked window's area has changed 
						// Send up an update with the new area bounds
						update = new Update(0, wlu.x, wlu.y, wlu.width, wlu.height);
					}
					else 
					{
						// No change. so get out of here
					}
				}
			} /* end else if ACTIVE */

	    		// If we did determine an update in place (vs. null), then we need to 
			// reset our last tracked info
	    		if( update != null )
	    		{
				// Only a reported update becomes the new baseline. Later polls are compared
				// against the last reported state, not the last polled one.
				this.currentWindowLocUpdate = wlu;
	    		}
		} /* end else if tracking and exists */

		return update;
	}

	/**
	 * Prepares tracking of the given object by delegating to the native tracker.
	 * This also gets its initial area.
	 * 
	 * @param mode int denoting what type of application-related sharing operation is desired.
	 * @param handle int representing the 'id' for that which we are tracking.
	 * @return captureArea representing the location and size of the thing we are tracking.
	 */
	public CaptureArea prepareToTrack(int mode, int handle) 
	{
		// The level check skips building the message string when FINE logging is off.
		if ( logger.isLoggable(Level.FINE ) ) {
			logger.fine("prepareToTrack(" + mode + "," + handle + ")");
		}
		
		// Stores these in order to use them later in getUpdate()
		this.sharingMode = mode;
		// Mode and handle are kept so that every later getUpdate() poll asks the native side about
		// the same target.
		this.sharingHandle = handle;

		// Retrieve, store, and print out currently tracked info.
		this.currentWindowLocUpdate = tracker.getWindowLocationUpdate(mode, handle);
		if ( logger.isLoggable(Level.FINE) ) {
			logger.fine("Window Update: " + this.currentWindowLocUpdate);
		}

		// Create and return a new object to store the area information
		CaptureArea captureArea = getAreaFromUpdate( this.currentWindowLocUpdate );

		// since we care about tracking now.
		this.doTracking = true;

		return captureArea;
	}

	/**
	 * Create a new area from the given update.
	 * 
	 * @param wlu the update to take the bounds from
	 * @return captureArea
	 */
	private CaptureArea getAreaFromUpdate( WindowLocationUpdate wlu )
	{
		// A new CaptureArea is built on each call, so callers never share one area instance.
		CaptureArea captureArea = new CaptureArea();
		captureArea.setArea(wlu.x, wlu.y, wlu.width, wlu.height);
		return captureArea;
	}
}
