/*
 * Adapts the native window and monitor selection service to SelectionServices, logging any
 * Throwable at SEVERE instead of propagating it. Bringing a window to the front, creating and
 * deleting shared frames, and listing windows run under SWT's GTK lock. Window selection, monitor
 * listing and monitor highlighting call the native service without the lock. Failed calls return a
 * fallback value: -1 for a shared frame id and null for either list.
 */
package com.ibm.sametime.appshare.host.linux.wrapper;

import com.ibm.collaboration.realtime.appshare.host.SelectionServices;
import com.ibm.sametime.appshare.host.linux.NativeSelectionService;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.internal.gtk.OS;

@SuppressWarnings("deprecation")
public class NativeSelectionServiceWrapper implements SelectionServices
{
    private static Logger logger = Logger.getLogger(NativeSelectionServiceWrapper.class.getName());
	private NativeSelectionService selectionService = null;
	
    public NativeSelectionServiceWrapper()
	{
		selectionService = new NativeSelectionService();
	}
	
	public void bringWindowToFront(final int x11WindowID)
    {
	    try
	    {
	    	OS.lock.lock();
	    	selectionService.bringWindowToFront(x11WindowID);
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
	
	public int createSharedFrame(String title, String subtitle, String mode, boolean isWindowList )
    {
		// Stays -1 when the native call throws; otherwise it holds the id returned by the native
		// service.
		int result = -1;
	    try
	    {
	    	OS.lock.lock();
	    	result = selectionService.createSharedFrame(title, subtitle, mode, isWindowList);
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }

		return result;
    }

	public void deleteSharedFrame(final int id)
    {
	    try
	    {
	    	OS.lock.lock();
	    	selectionService.deleteSharedFrame(id);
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
	
	public void selectWindow(final int hNativeWindow)
	{
	    // No lock is taken here; the wrapper only catches and logs any Throwable.
	    try
	    {
	    	selectionService.selectWindow(hNativeWindow);
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	}

	public void deselectWindow()
	{
	    try
	    {
	    	selectionService.deselectWindow();
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	}

	public List getWindowList()
	{
		// Holds the raw List returned by the native service, or null after a logged failure.
		List winSpecList = null;
	    try
	    {
	    	OS.lock.lock();
	    	winSpecList = selectionService.getWindowList();
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    finally
	    {
	    	OS.lock.unlock();
	    }

		return winSpecList;
	}

	/**
	 * Unlike getWindowList, this query runs without the lock, and it returns null when the native
	 * call throws.
	 */
	public List getMonitorList()
	{
		List monitorList = null;
	    try
	    {
	    	monitorList = selectionService.getMonitorList();
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }

		return monitorList;
	}

	public void highlightMonitor(int monitorIndex,boolean showOnSharingViewer)
	{
	    try
	    {
	    	selectionService.highlightMonitor(monitorIndex, showOnSharingViewer);
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	}

	public void unHighlightMonitor()
	{
	    try
	    {
	    	selectionService.unHighlightMonitor();
	    }
	    catch (Throwable e)
	    {
	    	logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	}
}
