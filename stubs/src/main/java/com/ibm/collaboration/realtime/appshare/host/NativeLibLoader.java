/*
 * Stand-in for the screen-sharing host framework's NativeLibLoader role: loads the platform's
 * native screen-sharing library.
 */
package com.ibm.collaboration.realtime.appshare.host;

import java.util.MissingResourceException;

/**
 * Loads a native library for the host.
 */
public interface NativeLibLoader {

	String installNativeExecutable(String name, String extension);

	void loadNativeLib(String name) throws UnsatisfiedLinkError, MissingResourceException;
}
