/*
 * Gives empty handlers for the four CommunityListener callbacks, so each lifecycle, login, service
 * and status event is received and ignored.
 */
package com.ibm.sametime.orgtree;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;

/**
 * A subclass can override just the callbacks it uses and inherit empty handlers for the rest.
 */
public class CommunityAdapter implements CommunityListener {

	@Override
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		
		
	}

	@Override
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		
		// With only a default branch, every login event type leaves this method without effect.
		switch (event.getType()) {
			default:
				break;
		}
		
	}

	@Override
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		
		
	}

	@Override
	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		
		
	}
	
	

}
