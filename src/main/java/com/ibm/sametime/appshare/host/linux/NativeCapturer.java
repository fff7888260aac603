package com.ibm.sametime.appshare.host.linux;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;
import com.ibm.sametime.appshare.model.BandwidthListener;
import com.ibm.sametime.appshare.model.EffectiveNetworkBandwidth;
import com.ibm.sametime.appshare.model.LightweightCapturer;

/**
 * Implements lightweight image capture
 * 
 * This handles grabbing portions of the desktop for the host.
 * 
 */
public class NativeCapturer implements LightweightCapturer, BandwidthListener {
	
	/**
	 * Change the capture area. 
	 * 
	 * @param x
	 *            The new x position
	 * @param y
	 *            The new y position
	 * 
	 */
	public void moveCaptureArea(int x, int y) {
		// Only shifts the position and keeps the current size, without the stop and restart done
		// by changeCaptureArea.
		nativeMoveCaptureArea(x,y);
	}

	/**
	 * Restart capturing in the following area. Heavyweight to change dimensions
	 * or position.
	 * 
	 * @param x
	 *            The x position of the capture image
	 * @param y
	 *            The y position of the capture image
	 * @param width
	 *            The width of the capture image
	 * @param height
	 *            The height of the capture image
	 * 
	 */
	public void changeCaptureArea(int x, int y, int width, int height) {
		// Stopping first ends the current native capture before a new one starts with the new size
		// and position.
		stopCapturing();
		startCapturing(x,y,width,height);
	}

	/**
	 * Start capturing in the following area. Must be called before other calls.
	 * 
	 * @param x
	 *            The x position of the capture image
	 * @param y
	 *            The y position of the capture image
	 * @param width
	 *            The width of the capture image
	 * @param height
	 *            The height of the capture image
	 * 
	 */
	public void startCapturing(int x, int y, int width, int height) {
		// The Java side tracks no state. All native methods are static, so every instance drives
		// the same per-process capture session.
		nativeStartCapturing(x,y,width,height);
	}

	/**
	 * Get a delta image update if the screen view changed from the last frame.
	 * 
	 * @param x
	 *            The x position of the capture image
	 * @param y
	 *            The y position of the capture image
	 * @param width
	 *            The width of the capture image
	 * @param height
	 *            The height of the capture image
	 * @param fullUpdate
	 *            true for a complete update of image
	 * @return The image
	 */
	public byte[] getImageUpdate(int x, int y,int width, int height,boolean fullUpdate) {
		// fullUpdate asks for the whole area rather than a delta from the previous frame. The
		// array is returned exactly as the native side produced it.
		return nativeGetImageUpdate(x, y, width, height, fullUpdate);
	}

	/**
	 * This checks to see if the image has changed. Needed to decide on
	 * compaction level
	 * @param x The x position of the captured image 
	 * @param y The y position of the captured image 
	 * @param width The width of the captured image 
	 * @param height The height of the captured image 
	 * @param cmpSize The size to compare
	 * 
	 * @return True if the image changed
	 */
	public boolean hasImageChanged(int x, int y, int width, int height, int cmpSize) {
		// cmpSize is passed through unchanged; its meaning is decided by the native side.
		return nativeHasImageChanged(x, y, width, height, cmpSize);
	}

	/**
	 * This is called on the keyframe interval.
	 */
	public void updateKeyframe() {
		nativeUpdateKeyframe();
	}

	/**
	 * This forces a flush and reset on the baseline keyframe.
	 */
	public void resetBaselineKeyframe() {
		nativeResetBaselineKeyframe();
	}
	
	/**
	 * Halt image updates and stop capturing.
	 */
	public void stopCapturing() {
		nativeStopCapturing();
	}

	/**
	 * Set tracker in order to track bandwidth changes
	 * @param tracker
	 *            the bandwidth tracker for tracking bandwidth
	 */
	public void setBandwidthTracker(EffectiveNetworkBandwidth tracker) {
		// Registers this object as a listener, so later bandwidth measurements reach the native
		// compressor through bandwidthChanged.
		tracker.addBandwidthListener(this);
	}
	
	/**
	 * This is notification of changes in bandwidth measurements. 
	 * 
	 * @param source
	 *            The source of the change
	 * @param updatedBw
	 *            The newly updated bandwidth
	 */
	public void bandwidthChanged(EffectiveNetworkBandwidth source, int updatedBw) {
		// source is ignored. Only the value reaches native code, so changes from any tracker this
		// object is registered with feed the same native state.
		nativeBandwidthChanged(updatedBw);
	}

	/**
	 * Set the image quality level.
	 * @param qlevel the quality level
	 */
	public void setQualityLevel(int qlevel) {
		nativeSetQualityLevel(qlevel);
	}

	/**
	 * Configure screen sharing: the parameters cross to native code as their toString() text.
	 * @param hostingParameters the parameters of the sharing session
	 */
	public void setScreenSharingProperties(AppshareHostingParameters hostingParameters) {
		nativeSetScreenSharingProperties(hostingParameters.getAppshareParameters().toString());
	}

	/**
	 * Every event is treated as inside the shared area.
	 * @return true
	 */
	public boolean isEventInSharedArea(boolean isMouseEvent, int x, int y) {
		return true;
	}

	
	// Calls into the native library for system specific implementation
	
	/**
	 * Change the capture area. 
	 * 
	 * @param x
	 *            The new x position
	 * @param y
	 *            The new y position
	 * 
	 */
	public static native void nativeMoveCaptureArea(int x, int y);

	/**
	 * Start capturing in the following area.
	 * 
	 * @param x
	 *            The x position of the capture image
	 * @param y
	 *            The y position of the capture image
	 * @param width
	 *            The width of the capture image
	 * @param height
	 *            The height of the capture image
	 * 
	 */
	public static native void nativeStartCapturing(int x,int y, int width, int height);

	/**
	 * Get a delta image update if the screen view changed from the last frame.
	 * 
	 * @param x
	 *            The x position of the captured image 
	 * @param y
	 *            The y position of the captured image 
	 * @param width
	 *            The width of the captured image 
	 * @param height
	 *            The height of the captured image 
	 * @param fullUpdate
	 *            true for a complete update of image
	 * @return The image
	 */
	public static native byte[] nativeGetImageUpdate(int x, int y,int width, int height, boolean fullUpdate);
	
	/**
	 * This is called on the keyframe interval.
	 */
	public static native void nativeUpdateKeyframe();
	
	/**
	 * This forces a flush and reset on the baseline keyframe.
	 */
	public static native void nativeResetBaselineKeyframe();
	
	/**
	 * Halt image updates and stop capturing .
	 */
	public static native void nativeStopCapturing();

	/**
	 * This checks to see if the image has changed.
	 * 
	 * @param x The x position of the captured image 
	 * @param y The y position of the captured image 
	 * @param width The width of the captured image 
	 * @param height The height of the captured image 
	 * @param cmpSize The size to compare
	 * @return True if the image changed
	 */
	public static native boolean nativeHasImageChanged(int x, int y, int width, int height, int cmpSize);	
	
	/**
	 * This is notification of changes in bandwidth measurements. 
	 * 
	 * @param updatedBw
	 *            The newly updated bandwidth
	 */
	public static native void nativeBandwidthChanged(int updatedBw);

	/**
	 * Native method to set the image quality level.
	 * @param qLevel the quality level to set the compressor
	 */
	public static native void nativeSetQualityLevel(int qLevel);

	/**
	 * Native method to hand the screen sharing parameters to the capturer.
	 * @param parameters the parameters' text
	 */
	public static native void nativeSetScreenSharingProperties(String parameters);
	
}
