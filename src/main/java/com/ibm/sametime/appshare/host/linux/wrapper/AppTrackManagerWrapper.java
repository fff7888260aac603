package com.ibm.sametime.appshare.host.linux.wrapper;

import com.ibm.collaboration.realtime.appshare.CaptureArea;
import com.ibm.collaboration.realtime.appshare.host.AppTracker;
import com.ibm.collaboration.realtime.appshare.host.Update;
import com.ibm.collaboration.realtime.appshare.host.WindowLocationUpdate;

/**
 * Turns successive native window-location polls into Update events. It reports only mode
 * transitions and geometry changes against the last reported location.
 */
public class AppTrackManagerWrapper implements AppTracker
{
    NativeApplicationTrackerWrapper tracker = null;
	WindowLocationUpdate currentWindowLocUpdate = null;
    private int sharingMode = 0;
    private int sharingHandle = 0;
    private boolean doTracking = true;
	
    public AppTrackManagerWrapper()
	{
		tracker = new NativeApplicationTrackerWrapper();
	}
	
	/**
	 * getUpdate stays off until the next prepareToTrack turns tracking back on.
	 */
	public void doNotTrack()
	{
		doTracking = false;
	}
	
	/**
	 * Returns null before prepareToTrack, while tracking is off, when the native query fails, or
	 * when nothing changed. Mode 2 yields an update on every poll, and mode 1 only on entering it.
	 * Mode 0 yields one on leaving mode 1 or 2 or when x, y, width or height differ. For example, last reported (10, 20, 800, 600)
	 * and polled (10, 20, 801, 600) gives Update(0, 10, 20, 801, 600).
	 */
	public Update getUpdate()
    {
		Update update = null;
		
		if ( currentWindowLocUpdate != null && doTracking )
		{
			// Compare the new window location against the one last reported
			WindowLocationUpdate windowLocationUpdate = tracker.getWindowLocationUpdate( sharingMode, sharingHandle);
			if ( windowLocationUpdate == null )
			{
				// The native query failed (logged by the tracker wrapper): nothing to report
			}
			else if ( windowLocationUpdate.mode == 2 )
			{
				update = new Update( 2, 0, 0, 0, 0 );
			}
			else if ( windowLocationUpdate.mode == 1 
						&& currentWindowLocUpdate.mode != 1  )
			{
				update = new Update( 1, 0, 0, 0, 0 );
			}
			else if ( windowLocationUpdate.mode == 0 
						&& currentWindowLocUpdate.mode != 0  )
			{
				update = new Update( 0, windowLocationUpdate.x, windowLocationUpdate.y, windowLocationUpdate.width, windowLocationUpdate.height  );
			}
			else if ( windowLocationUpdate.mode == 0 
					&& currentWindowLocUpdate.mode == 0  )
			{				
				if ( (windowLocationUpdate.x != currentWindowLocUpdate.x) 
						|| (windowLocationUpdate.y != currentWindowLocUpdate.y) 
						|| (windowLocationUpdate.width != currentWindowLocUpdate.width) 
						|| (windowLocationUpdate.height != currentWindowLocUpdate.height) )
				{
					update = new Update( 0, windowLocationUpdate.x, windowLocationUpdate.y, windowLocationUpdate.width, windowLocationUpdate.height );
				}
			}		
			
			if ( update != null)
			{
				// The baseline moves only when an update is produced, so later polls compare
				// against the last reported location.
				currentWindowLocUpdate = windowLocationUpdate;
			}
		}
		
		return update;
    }
	
	public CaptureArea getCurrentlyTrackedCaptureArea()
	{
		CaptureArea area = null;
		
		if (currentWindowLocUpdate != null)
		{
			area = getAreaFromUpdate( currentWindowLocUpdate );
		}
		
		return area;
	}
	
	/**
	 * Records the mode and handle that every later getUpdate poll reuses, and resets the baseline
	 * to the window's current location. When the native query fails there is no baseline and no
	 * area (null) until the next prepareToTrack.
	 */
	public CaptureArea prepareToTrack(int sharingMode, int sharingHandle)
    {
		this.sharingMode = sharingMode;
		this.sharingHandle = sharingHandle;
		
		currentWindowLocUpdate = tracker.getWindowLocationUpdate( sharingMode, sharingHandle );
				
		CaptureArea area = currentWindowLocUpdate == null ? null : getAreaFromUpdate( currentWindowLocUpdate );		
		doTracking = true;
		
		return area;
    }

	private CaptureArea getAreaFromUpdate(WindowLocationUpdate u)
	{
		CaptureArea area = new CaptureArea();
		area.setArea( u.x, u.y, u.width, u.height );
		
		return area;
	}
}
