/*
 * Stand-in for the screen-sharing host framework's BandwidthListener: told of each new bandwidth
 * measurement of an EffectiveNetworkBandwidth.
 */
package com.ibm.sametime.appshare.model;

/**
 * Listener for bandwidth measurements.
 */
public interface BandwidthListener {

	void bandwidthChanged(EffectiveNetworkBandwidth source, int updatedBw);
}
