/*
 * Stand-in for the screen-sharing host framework's EffectiveNetworkBandwidth: holds the last
 * measured bandwidth of the sharing connection and tells its listeners of each new measurement.
 */
package com.ibm.sametime.appshare.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The measured network bandwidth.
 */
public class EffectiveNetworkBandwidth {

	private final List<BandwidthListener> listeners = new CopyOnWriteArrayList<BandwidthListener>();

	private int bandwidth;

	public void addBandwidthListener(BandwidthListener listener) {
		listeners.add(listener);
	}

	/**
	 * Records a new measurement and hands it to every listener.
	 * 
	 * @param measured the measured bandwidth
	 */
	public void setBandwidth(int measured) {
		bandwidth = measured;
		for (BandwidthListener listener : listeners) {
			listener.bandwidthChanged(this, measured);
		}
	}

	public int getBandwidth() {
		return bandwidth;
	}
}
