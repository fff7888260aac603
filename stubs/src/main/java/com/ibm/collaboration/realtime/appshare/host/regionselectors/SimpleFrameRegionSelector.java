/*
 * Stand-in for the screen-sharing host framework's SimpleFrameRegionSelector; it holds nothing.
 */
package com.ibm.collaboration.realtime.appshare.host.regionselectors;

/**
 * A RegionSelector of the host framework.
 */
public class SimpleFrameRegionSelector implements RegionSelector {
}
