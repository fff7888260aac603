/*
 * Stand-in for the screen-sharing host framework's MonitorInfo: one monitor's name, handle,
 * bounds and primary flag. The native selection service fills the int fields handle, left, top,
 * right, bottom and the boolean isPrimaryMonitor by JNI; the Java caller sets name.
 */
package com.ibm.collaboration.realtime.appshare;

/**
 * Description of one monitor that can be shared.
 */
public class MonitorInfo {

	public String name;

	public int handle;

	public int left;

	public int top;

	public int right;

	public int bottom;

	public boolean isPrimaryMonitor;

	public String toString() {
		return "MonitorInfo[name=" + name + ",handle=" + handle + ",left=" + left + ",top=" + top //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ ",right=" + right + ",bottom=" + bottom + ",primary=" + isPrimaryMonitor + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
