/*
 * Exposes the native mouse capturer as a MouseCapturer. Position queries run under SWT's GTK lock
 * and return null on failure, while cursor image and cursor id queries delegate directly.
 */
package com.ibm.sametime.appshare.host.linux.wrapper;

import com.ibm.collaboration.realtime.appshare.spi.ASPoint;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;
import com.ibm.sametime.appshare.host.linux.NativeMouseCapturer;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.internal.gtk.OS;

@SuppressWarnings("deprecation")
public class NativeMouseCapturerWrapper implements MouseCapturer
{
    private static Logger logger = Logger.getLogger(NativeMouseCapturerWrapper.class.getName());
    private NativeMouseCapturer mouseCapturer = null;
    
    public NativeMouseCapturerWrapper() 
	{
    	mouseCapturer = new NativeMouseCapturer();
	}
	
	public ASPoint getCurrentPosition() 
	{
		// Stays null if the native call throws; the error is logged first.
		ASPoint point = null;
        try
        {
        	OS.lock.lock();
        	point = mouseCapturer.getCurrentPosition();
        }
        catch (Throwable e)
        {
        	logger.log(Level.SEVERE, e.getMessage(), e);
        }
        finally
        {
        	OS.lock.unlock();
        }
		
		return point;
	}

	/**
	 * Called without the lock or a catch, so native exceptions propagate to the caller.
	 */
	public byte[] getCursorImage( boolean withMask ) 
	{
		return mouseCapturer.getCursorImage( withMask );
	}

	public long getCursorId() 
	{
		return mouseCapturer.getCursorId();
	}
}
