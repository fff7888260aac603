/*
 * Stand-in for the screen-sharing host framework's EffectiveNetworkBandwidth: tells its listeners
 * of each new measurement of the sharing connection's bandwidth.
 */
package com.ibm.sametime.appshare.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The measured network bandwidth.
 */
public class EffectiveNetworkBandwidth {

	private final List<BandwidthListener> listeners = new CopyOnWriteArrayList<BandwidthListener>();

	public void addBandwidthListener(BandwidthListener listener) {
		listeners.add(listener);
	}

	/**
	 * Hands a new measurement to every listener.
	 * 
	 * @param measured the measured bandwidth
	 */
	public void setBandwidth(int measured) {
		for (BandwidthListener listener : listeners) {
			listener.bandwidthChanged(this, measured);
		}
	}
}
