/*
 * Stand-in for the screen-sharing host framework's WindowLocationUpdate: the location and state
 * of a tracked window, filled in place by the native window tracker (JNI sets the int fields
 * mode, x, y, width and height).
 */
package com.ibm.collaboration.realtime.appshare.host;

/**
 * Location of a tracked window as reported by the native tracker.
 */
public class WindowLocationUpdate {

	/** 0 shown, 1 minimised, 2 gone. */
	public int mode;

	public int x;

	public int y;

	public int width;

	public int height;

	public String toString() {
		return "WindowLocationUpdate[mode=" + mode + ",x=" + x + ",y=" + y //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ",width=" + width + ",height=" + height + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
