/*
 * Passes native library loading and executable installation on to NativeLinuxLibLoader; library
 * loads are serialized under SWT's GTK lock, and their failures are logged before being rethrown.
 */
package com.ibm.sametime.appshare.host.linux.wrapper;

import com.ibm.collaboration.realtime.appshare.host.NativeLibLoader;
import com.ibm.sametime.appshare.host.linux.NativeLinuxLibLoader;

import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.internal.gtk.OS;

public class NativeLinuxLibLoaderWrapper implements NativeLibLoader
{
    private static Logger logger = Logger.getLogger(NativeLinuxLibLoaderWrapper.class.getName());
    /**
     * Set once in the constructor and never reassigned, so every call reaches the same loader.
     */
    private NativeLinuxLibLoader libLoader = null;
    
    public NativeLinuxLibLoaderWrapper()
	{
		libLoader = new NativeLinuxLibLoader();
	}
    
	/**
	 * Runs without OS.lock and without a catch, unlike loadNativeLib.
	 */
	public String installNativeExecutable(final String resourceName, final String extension)
    {
        return libLoader.installNativeExecutable( resourceName, extension );
    }
	
	/**
	 * Any Throwable from the load, UnsatisfiedLinkError included, is logged and rethrown, so
	 * callers see the failure.
	 */
	public void loadNativeLib( final String libraryName ) throws UnsatisfiedLinkError,
			MissingResourceException
	{
		try
        {
			// Holding the lock for the whole load keeps it from overlapping other OS.lock calls,
			// such as those in the capturer and selection wrappers.
			OS.lock.lock();
			libLoader.loadNativeLib( libraryName );
        }
        catch (Throwable e)
        {
        	logger.log(Level.SEVERE, e.getMessage(), e);
        	throw e;
        }
        finally
        {
        	// Runs after a normal load and after the rethrow, so the lock is released before a
        	// failure reaches the caller.
        	OS.lock.unlock();
        }
	}
}
