/*
 * Stand-in for the screen-sharing host framework's ASPoint: a position in screen coordinates.
 */
package com.ibm.collaboration.realtime.appshare.spi;

/**
 * A point in absolute screen coordinates.
 */
public class ASPoint {

	private final int x;

	private final int y;

	public ASPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String toString() {
		return "(" + x + "," + y + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
