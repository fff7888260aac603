/*
 * Stand-in for the instant-messaging client's CommunityStatusEvent: the user's status in a community changed.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * A status event of a community.
 */
public class CommunityStatusEvent {
}
