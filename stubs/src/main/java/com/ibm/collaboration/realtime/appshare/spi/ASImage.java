/*
 * Stand-in for the screen-sharing host framework's ASImage: a captured screen image.
 */
package com.ibm.collaboration.realtime.appshare.spi;

/**
 * A captured image.
 */
public interface ASImage {

	int getPixel(int x, int y);

	int[] getPixels();

	/**
	 * Releases the image's resources.
	 */
	void flush();
}
