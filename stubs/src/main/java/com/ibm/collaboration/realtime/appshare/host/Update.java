/*
 * Stand-in for the screen-sharing host framework's Update: a change of a tracked window reported
 * by an AppTracker (mode 0 shown with new bounds, 1 minimised, 2 gone).
 */
package com.ibm.collaboration.realtime.appshare.host;

/**
 * A reported change of the tracked window.
 */
public class Update {

	private final int mode;

	private final int x;

	private final int y;

	private final int width;

	private final int height;

	public Update(int mode, int x, int y, int width, int height) {
		this.mode = mode;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getMode() {
		return mode;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String toString() {
		return "Update[mode=" + mode + " " + x + "," + y + " " + width + "x" + height + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
