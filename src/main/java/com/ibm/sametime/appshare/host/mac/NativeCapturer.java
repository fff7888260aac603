package com.ibm.sametime.appshare.host.mac;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;
import com.ibm.sametime.appshare.model.BandwidthListener;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;
import com.ibm.sametime.appshare.model.LightweightCapturer;

/**
 * 
 * <p> Screen capturer backed by native calls.</p>
 */
public class NativeCapturer  implements LightweightCapturer, BandwidthListener{
	
	//Screen Sharing sdk methods
	public void moveCaptureArea(int x, int y){
		nativeMoveCaptureArea(x, y);
	}
	public void changeCaptureArea(int x, int y, int width, int height) {
		// Changing the area means stopping and restarting capture with the new bounds. A move, by
		// contrast, goes to the native side directly.
		stopCapturing();
		startCapturing(x, y, width, height);
	}
	/**
	 * @param left left coordinate of the area to capture
	 * @param top top coordinate of the area to capture
	 * @param width width of the area to capture
	 * @param height height of the area to capture
	 */
	public void startCapturing(int left, int top, int width, int height) {
		nativeStartCapturing(left, top, width, height);
	}
	
	public byte[] getImageUpdate(int left, int top, int width,
			int height, boolean forceKeyframe) {
		return nativeGetImageUpdate(left, top, width, height, forceKeyframe);
	}
	
	public boolean hasImageChanged(int left, int top, int width, int height, int millisecondsSinceLastChange) {
		return nativeHasImageChanged(left, top, width, height, millisecondsSinceLastChange);
	}
	
	public void updateKeyframe() {
		nativeUpdateKeyframe();
	}

	public void resetBaselineKeyframe() {
		nativeResetBaselineKeyframe();
	}
	
	public void stopCapturing() {
		nativeStopCapturing();
	}
	//Implementing bandwidth tracking interface.  --> tells native capturer impl about bandwidth changes
	public void setBandwidthTracker(EffectiveNetworkBandwidth bandwidth) {
		// Registers this capturer so that later bandwidth changes reach bandwidthChanged().
		bandwidth.addBandwidthListener(this);
	}

	public void bandwidthChanged(EffectiveNetworkBandwidth bandwidth, int updatedBw) {
		// Only the new bandwidth value is forwarded; the EffectiveNetworkBandwidth object itself is not used.
		nativeBandwidthChanged(updatedBw);
	}
	
	public void setQualityLevel(int aQualityLvl) {
		nativeSetQualityLevel(aQualityLvl);
	}
	
	/**
	 * Configure screen sharing
	 */
	public void setScreenSharingProperties(AppshareHostingParameters hostingParameters){
		// Parameters cross to native code as their toString() text. A null from
		// getAppshareParameters() throws NullPointerException here.
		String applicationParameters = hostingParameters.getAppshareParameters().toString();
		nativeSetScreenSharingProperties(applicationParameters);
	}
	public boolean isEventInSharedArea(boolean isMouseEvent, int x, int y) {
		// Every event is treated as inside the shared area, whatever the coordinates.
		return true;
	}
	/**
	 * Keyboard events are accepted and discarded, so no key is ever replayed.
	 */
	public void playKeyboardEvent(int keyCode, int keyIsDown, int keyChar) {
		//consume and toss away  	
	}
	
	/*****************************
	 * Native calls **************
	 *****************************/
	//Capturing
	public static native void nativeMoveCaptureArea(int x, int y);
	public static native void nativeStartCapturing(int left, int top, int width, int height);
	public static native byte[] nativeGetImageUpdate(int left, int top, int width, int height, boolean forceKeyframe);
	public static native void nativeUpdateKeyframe();
	public static native void nativeStopCapturing();
	public static native boolean nativeHasImageChanged(int left, int top, int width, int height, int millisecondsSinceLastChange);
	public static native void nativeBandwidthChanged(int bandwidth);
	public static native void nativeSetQualityLevel(int quality);
	public static native void nativeResetBaselineKeyframe();
	public static native void nativeSetScreenSharingProperties(String parameters);

}
