/*
 * Stand-in for the screen-sharing host framework's MouseCapturer role: pointer position and cursor
 * image of the host's screen.
 */
package com.ibm.collaboration.realtime.appshare.spi;

/**
 * Reads the mouse pointer.
 */
public interface MouseCapturer {

	ASPoint getCurrentPosition();

	byte[] getCursorImage(boolean generateTransparency);

	long getCursorId();
}
