/*
 * Stand-in for the instant-messaging client's CommunityListener: receives the community service's
 * lifecycle, login, service and status events.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * Listener for community events.
 */
public interface CommunityListener {

	void handleCommunityLifecycleEvent(CommunityLifecycleEvent event);

	void handleCommunityLoginEvent(CommunityLoginEvent event);

	void handleCommunityServiceEvent(CommunityServiceEvent event);

	void handleCommunityStatusEvent(CommunityStatusEvent event);
}
