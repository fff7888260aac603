/*
 * Stand-in for the screen-sharing host framework's Compressor role: encodes a capture for sending.
 */
package com.ibm.collaboration.realtime.appshare.spi;

import java.io.IOException;

/**
 * Compresses captured images.
 */
public interface Compressor {

	byte[] compressImage(ASImage image) throws IOException;

	/**
	 * @return the image format of the compressed bytes
	 */
	String getFormat();
}
