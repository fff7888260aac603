/*
 * Stand-in for the screen-sharing host framework's ChangeDetector role: compares two captures.
 */
package com.ibm.collaboration.realtime.appshare.spi;

/**
 * Finds what changed between two captures.
 */
public interface ChangeDetector {

	/**
	 * @return the difference, or null when the images are equal
	 */
	ImageDifference getDifference(ASImage previousImage, ASImage currentImage, Neighbors neighbors);
}
