package com.ibm.sametime.appshare.host.mac;

import com.ibm.collaboration.realtime.appshare.host.NativeLibLoader;

import java.util.MissingResourceException;

/**
 * Loader for the Mac native library.
 */
public class MacLibLoader implements NativeLibLoader {

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.appshare.host.NativeLibLoader#installNativeExecutable(java.lang.String, java.lang.String)
	 */
	public String installNativeExecutable(String executableName, String libNamePrefix) //not needed
	{
		// There is no separate executable on this platform, so nothing is installed and null is
		// returned.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.appshare.host.NativeLibLoader#loadNativeLib(java.lang.String)
	 * 
	 * Always loads the MacShare library; the requested name is ignored.
	 */
	public void loadNativeLib(String libName) throws UnsatisfiedLinkError, MissingResourceException 
	{
		// loadLibrary searches java.library.path and maps the name to the platform file name. It
		// throws UnsatisfiedLinkError if the library is not found.
		System.loadLibrary("MacShare");
	}
}
