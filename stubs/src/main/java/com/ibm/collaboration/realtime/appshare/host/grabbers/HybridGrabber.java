/*
 * Stand-in for the screen-sharing host framework's HybridGrabber: the grabber over a
 * LightweightCapturer; it holds the capturer it is given.
 */
package com.ibm.collaboration.realtime.appshare.host.grabbers;

import com.ibm.sametime.appshare.model.LightweightCapturer;

/**
 * Grabber over a LightweightCapturer.
 */
public class HybridGrabber implements RegionGrabber {

	private final LightweightCapturer capturer;

	public HybridGrabber(LightweightCapturer capturer) {
		this.capturer = capturer;
	}

	public LightweightCapturer getCapturer() {
		return capturer;
	}
}
