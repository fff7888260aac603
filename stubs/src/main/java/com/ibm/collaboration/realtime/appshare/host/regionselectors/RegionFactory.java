/*
 * Stand-in for the screen-sharing host framework's region factory role: the type a class
 * configuration holds as its region factory.
 */
package com.ibm.collaboration.realtime.appshare.host.regionselectors;

/**
 * The region factory role of a class configuration.
 */
public interface RegionFactory {
}
