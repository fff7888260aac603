/*
 * Stand-in for the screen-sharing host framework's CaptureArea: the bounds of the screen area
 * being shared.
 */
package com.ibm.collaboration.realtime.appshare;

/**
 * A rectangle of the screen to capture.
 */
public class CaptureArea {

	private int x;

	private int y;

	private int width;

	private int height;

	/**
	 * Sets the bounds of the area.
	 */
	public void setArea(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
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
		return "CaptureArea[" + x + "," + y + " " + width + "x" + height + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
