/*
 * Stand-in for the screen-sharing host framework's RegionFactoryImpl; it holds nothing.
 */
package com.ibm.collaboration.realtime.appshare.host.regionselectors;

/**
 * A RegionFactory of the host framework.
 */
public class RegionFactoryImpl implements RegionFactory {
}
