/*
 * Adapts the native screen capturer to the LightweightCapturer and BandwidthListener contracts.
 * Most calls hold SWT's GTK lock around the native call, log any Throwable at SEVERE and release
 * the lock in finally. As a result, failures in those calls never reach the caller and show up
 * only as fallback results: a null image, false for the change and hit tests, or no effect.
 * Bandwidth updates arrive through the listener registration made in setBandwidthTracker and go to
 * the native capturer under the same lock.
 */
package com.ibm.sametime.appshare.host.linux.wrapper;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;
import com.ibm.sametime.appshare.host.linux.NativeCapturer;
import com.ibm.sametime.appshare.model.BandwidthListener;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;
import com.ibm.sametime.appshare.model.LightweightCapturer;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.internal.gtk.OS;

@SuppressWarnings("deprecation")
public class NativeCapturerWrapper implements LightweightCapturer, BandwidthListener
{
    private static Logger logger = Logger.getLogger(NativeCapturerWrapper.class.getName());
    private NativeCapturer capturer = null;
    
    public NativeCapturerWrapper() 
	{
    	capturer = new NativeCapturer();
	}
    
	/**
	 * Delegates directly, with no lock and no catch, so an exception from the native capturer
	 * reaches the caller.
	 */
	public void moveCaptureArea( final int x, final int y ) 
	{
		capturer.moveCaptureArea( x, y );
	}

	@Override
	public void changeCaptureArea( final int lastX, final int lastY, final int newWidth, final int newHeight )
	{
	    try
	    {
	    	OS.lock.lock();
	    	capturer.changeCaptureArea( lastX, lastY, newWidth, newHeight );
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
	}
	
	@Override
	public void startCapturing(final int newX, final int newY, final int newWidth, final int newHeight)
    {
	    try
	    {
	    	OS.lock.lock();
			capturer.startCapturing( newX, newY, newWidth, newHeight );
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
    }
	
	@Override
	public byte[] getImageUpdate(final int new_x, final int new_y, final int newWidth, final int newHeight, final boolean forceKeyFrame)
    {
	    try
	    {
	    	OS.lock.lock();
			// The return value is computed before finally releases the lock. On a Throwable, the
			// catch logs it and control falls through to the null return below.
			return capturer.getImageUpdate( new_x, new_y, newWidth, newHeight, forceKeyFrame );
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
	    
	    return null;
    }
	
	/**
	 * Returns false both when the region is unchanged and when the native check fails, so a
	 * failure reads as no change.
	 */
	public boolean hasImageChanged(final int new_x, final int new_y, final int newWidth, final int newHeight, final int threshold)
    {
	    try
	    {
	    	OS.lock.lock();
			return capturer.hasImageChanged( new_x, new_y, newWidth, newHeight, threshold );
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
	    
	    return false;
    }

	public void updateKeyframe()
    {
	    try
	    {
	    	OS.lock.lock();
			capturer.updateKeyframe();
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
    }

	public void resetBaselineKeyframe()
    {
	    try
	    {
	    	OS.lock.lock();
		    capturer.resetBaselineKeyframe();
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
    }
	
	public void stopCapturing()
    {
	    try
	    {
	    	OS.lock.lock();
		    capturer.stopCapturing();
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
    }
	
	/**
	 * Only registers this wrapper as a listener and does not keep the tracker; bandwidthChanged
	 * later passes along whichever tracker fires the event.
	 */
	public void setBandwidthTracker( final EffectiveNetworkBandwidth trackerArg )
	{
		trackerArg.addBandwidthListener(this);	
	}

	/**
	 * Called by the bandwidth tracker. Forwards the tracker and the new bandwidth value unchanged
	 * to the native capturer.
	 */
	public void bandwidthChanged(final EffectiveNetworkBandwidth tracker, final int updatedBw)
    {
	    try
	    {
	    	OS.lock.lock();
		    capturer.bandwidthChanged( tracker, updatedBw ); 
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
	}
	
	public void setQualityLevel(final int qualityLevel)
	{
	    try
	    {
	    	OS.lock.lock();
		    capturer.setQualityLevel( qualityLevel );
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
	}
	
	public void setScreenSharingProperties( final AppshareHostingParameters props )
	{
	    try
	    {
	    	OS.lock.lock();
		    capturer.setScreenSharingProperties( props);
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }
	}

	@Override
	public boolean isEventInSharedArea(final boolean isMouseEvent, final int xLoc, final int yLoc)
    {
		// Starts as false, so a failed native check reports the event as outside the shared area.
		boolean result = false;
		try {
			OS.lock.lock();
			result = capturer.isEventInSharedArea(isMouseEvent, xLoc, yLoc);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			OS.lock.unlock();
		}
		
	    return result;
    }
}
