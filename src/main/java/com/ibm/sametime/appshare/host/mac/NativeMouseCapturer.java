/*
 * Cursor source for the sharing layer; each method hands its request straight to a static native
 * call and returns the result unchanged.
 */
package com.ibm.sametime.appshare.host.mac;

import com.ibm.collaboration.realtime.appshare.spi.ASPoint;
import com.ibm.collaboration.realtime.appshare.spi.MouseCapturer;

/**
 * This class is for the Mac version
 *
 */
public class NativeMouseCapturer implements MouseCapturer{

	public ASPoint getCurrentPosition() {
	    // X and Y come from two separate native calls, so if the pointer moves between them the
	    // pair can mix two positions.
	    return new ASPoint(nativeGetMouseX(), nativeGetMouseY());
	}

	public long getCursorId() {    
		return nativeGetCursorId();
	}

	public byte[] getCursorImage(boolean withAlpha) {
		return nativeGetCursorBytes(withAlpha);
	}

	
	// Native methods //////////////////////////////////////////////////////
	public static native int  nativeGetMouseX();
	public static native int  nativeGetMouseY();
	public static native byte[] nativeGetCursorBytes(boolean cursorWithAlpha);
	public static native long nativeGetCursorId();
}
