/*
 * Stand-in for the screen-sharing host framework's WindowInfo: one sharable window (native handle,
 * title and icon bytes) as listed by a SelectionServices.
 */
package com.ibm.collaboration.realtime.appshare.host;

/**
 * A window that can be shared.
 */
public class WindowInfo {

	private final int windowHandle;

	private final String windowTitle;

	private final byte[] windowIconBytes;

	public WindowInfo(int windowHandle, String windowTitle, byte[] windowIconBytes) {
		this.windowHandle = windowHandle;
		this.windowTitle = windowTitle;
		this.windowIconBytes = windowIconBytes;
	}

	public int getWindowHandle() {
		return windowHandle;
	}

	public String getWindowTitle() {
		return windowTitle;
	}

	public byte[] getWindowIconBytes() {
		return windowIconBytes;
	}

	public String toString() {
		return "WindowInfo[" + windowHandle + " " + windowTitle + " icon=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (windowIconBytes == null ? 0 : windowIconBytes.length) + " bytes]"; //$NON-NLS-1$
	}
}
