/*
 * Stand-in for the screen-sharing host framework's grabber role: the type a class configuration
 * holds as its grabber.
 */
package com.ibm.collaboration.realtime.appshare.host.grabbers;

/**
 * The grabber role of a class configuration.
 */
public interface RegionGrabber {
}
