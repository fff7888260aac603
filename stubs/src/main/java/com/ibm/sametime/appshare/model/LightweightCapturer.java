/*
 * Stand-in for the screen-sharing host framework's LightweightCapturer: the capturer the host's
 * grabber drives (capture area, image updates, keyframes, bandwidth and quality, session
 * parameters, event hit test).
 */
package com.ibm.sametime.appshare.model;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;

/**
 * Captures an area of the screen and hands out image updates.
 */
public interface LightweightCapturer {

	void startCapturing(int x, int y, int width, int height);

	void changeCaptureArea(int x, int y, int width, int height);

	void moveCaptureArea(int x, int y);

	byte[] getImageUpdate(int x, int y, int width, int height, boolean fullUpdate);

	boolean hasImageChanged(int x, int y, int width, int height, int cmpSize);

	void updateKeyframe();

	void resetBaselineKeyframe();

	void stopCapturing();

	void setBandwidthTracker(EffectiveNetworkBandwidth tracker);

	void setQualityLevel(int qualityLevel);

	void setScreenSharingProperties(AppshareHostingParameters hostingParameters);

	boolean isEventInSharedArea(boolean isMouseEvent, int x, int y);
}
