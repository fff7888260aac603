/*
 * Stand-in for the screen-sharing host framework's DefaultRegionGrabber: the grabber that works
 * with the configuration's Capturer; it holds nothing.
 */
package com.ibm.collaboration.realtime.appshare.host.grabbers;

/**
 * Grabber over the configuration's Capturer.
 */
public class DefaultRegionGrabber implements RegionGrabber {
}
