/*
 * Stand-in for the screen-sharing host framework's CompletePassRegionSelector; it holds nothing.
 */
package com.ibm.collaboration.realtime.appshare.host.regionselectors;

/**
 * A RegionSelector of the host framework.
 */
public class CompletePassRegionSelector implements RegionSelector {
}
