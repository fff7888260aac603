/*
 * Stand-in for the instant-messaging client's CommunityLifecycleEvent: a community was created, started or removed.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * A lifecycle event of a community.
 */
public class CommunityLifecycleEvent {
}
