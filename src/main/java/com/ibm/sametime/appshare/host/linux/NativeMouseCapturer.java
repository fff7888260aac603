package com.ibm.sametime.appshare.host.linux;

import com.ibm.collaboration.realtime.appshare.spi.ASPoint;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service to collect mouse information from the native system
 *
 */
public class NativeMouseCapturer implements MouseCapturer {

	private static Logger logger = Logger.getLogger(NativeMouseCapturer.class.getName());

	public NativeMouseCapturer() {
	}
	
	/**
	 * Get the current mouse position in absolute screen coordinates
	 * 
	 * @return The point
	 */
	public ASPoint getCurrentPosition() {
		ASPoint position = null;
		try {
			// Catching Throwable also covers UnsatisfiedLinkError when the library is not loaded.
			// X and Y come from two separate native calls, so the pointer can move between them.
			position = new ASPoint(nativeGetMouseX(),nativeGetMouseY());
		} catch (Throwable e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
		// Null on any failure, so callers must handle a missing position.
		return position;
	}
	
	/**
	 * Get the current cursor image 
	 * 
	 * @param generateTransparency True, if the cursor should be transparent.
	 * 
	 * @return The cursor image as a byte array
	 */
	public byte[] getCursorImage(boolean generateTransparency) {
		byte[] cursorPng = null;
		try {
			cursorPng = nativeGetCursorBytes(generateTransparency);
		} catch (Throwable e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
		// Null on any failure.
		return cursorPng;
	}

	/**
	 * Get the cursor id. 
	 * 
	 * @return The 64bit cursor id.
	 */
	public long getCursorId() {
		long cursorId = 0;
		try {
			cursorId = nativeGetCursorId();
		} catch (Throwable e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
		}
		// 0 on any failure, which cannot be told apart from a cursor id of 0.
		return cursorId;
	}

	// Calls into the native library for system specific implementation

	/**
	 * Get the current mouse position in absolute screen coordinates
	 * 
	 * @return The x coordinate of the cursor
	 */
	public static native int nativeGetMouseX();

	/**
	 * Get the current mouse position in absolute screen coordinates
	 * 
	 * @return The y coordinate of the cursor
	 */
	public static native int nativeGetMouseY();
	
	/**
	 * Get the current cursor image 
	 * 
	 * @param generateTransparency True, if the cursor should be transparent.
	 * 
	 * @return The cursor image as a byte array
	 */
	public static native byte[] nativeGetCursorBytes(boolean generateTransparency);

	/**
	 * Get the cursor id. 
	 * 
	 * @return The 64bit cursor id.
	 */
	public static native long nativeGetCursorId();
    
}
