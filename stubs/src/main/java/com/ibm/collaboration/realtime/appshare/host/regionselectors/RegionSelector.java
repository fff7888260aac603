/*
 * Stand-in for the screen-sharing host framework's region selector role: the type a class
 * configuration holds as its region selector.
 */
package com.ibm.collaboration.realtime.appshare.host.regionselectors;

/**
 * The region selector role of a class configuration.
 */
public interface RegionSelector {
}
