/*
 * Stand-in for the screen-sharing host framework's NativeLibrary: initialises a native library
 * that is already loaded.
 */
package com.ibm.collaboration.realtime.appshare.host;

/**
 * Initialisation of a loaded native library.
 */
public interface NativeLibrary {

	void initLibrary();
}
