/*
 * Stand-in for the instant-messaging client's CommunityServiceEvent: a community service became available or went away.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * A service event of a community.
 */
public class CommunityServiceEvent {
}
