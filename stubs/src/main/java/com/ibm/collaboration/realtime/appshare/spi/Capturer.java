/*
 * Stand-in for the screen-sharing host framework's Capturer role: takes screen captures.
 */
package com.ibm.collaboration.realtime.appshare.spi;

/**
 * Captures an area of the screen.
 */
public interface Capturer {

	ASImage getScreenCapture(int x, int y, int width, int height);
}
