package com.ibm.sametime.appshare.host.linux;

import com.ibm.collaboration.realtime.appshare.host.NativeLibLoader;
import com.ibm.collaboration.realtime.appshare.host.NativeLibrary;

import java.util.MissingResourceException;

/**
 * Loads the native Linux AS library
 *
 */
public class NativeLinuxLibLoader implements NativeLibLoader, NativeLibrary {

	/**
	 * Null until setExecutableName is called. It must be set before loadNativeLib or initLibrary,
	 * or null is passed to the native initialization.
	 */
	private String processName = null;
	
	/** Set the name of the executable. 
	 * @param name The name of the executable launching this
	 */
	public void setExecutableName(String name) {
		processName = name;
	}
	
	/***
	 * This is a no-op on Linux.
	 * 
	 * @param basePath The base location
	 * @param appName The application name
	 * @return <CODE>null</CODE>
	 */
	public String installNativeExecutable(String basePath, String appName) {
		return null;
	}

    /**
     * Implements loadNativeLib for Linux. Loads the native library and
     * initializes it with the executable name.
     * 
     */
    public void loadNativeLib(String basePath) throws UnsatisfiedLinkError, MissingResourceException {
    	// Resolved through java.library.path as libstappshare.so. If loading fails,
    	// UnsatisfiedLinkError is thrown and initialization is not reached. basePath is not used.
    	System.loadLibrary("stappshare");
		nativeInitLibrary(processName);
    }

	/**
	 * Initializes the already loaded native library.
	 */
	public void initLibrary() {
		// Does not load the library. It must already be loaded, or this call throws
		// UnsatisfiedLinkError.
		nativeInitLibrary(processName);
	}
	
	// Calls into the native library for system specific implementation
	
	/**
	 * Initializes the native library.
	 * 
	 * @param name The name of the executable launching this
	 */
	public static native void nativeInitLibrary(String name);
}
