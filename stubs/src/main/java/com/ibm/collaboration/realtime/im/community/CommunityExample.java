/*
 * Example: a plain stand-in for the client's community service handing its events to a listener.
 * The listener is a CommunityAdapter subclass that overrides only handleCommunityLoginEvent.
 */
package com.ibm.collaboration.realtime.im.community;

import com.ibm.sametime.orgtree.CommunityAdapter;

/**
 * Usage: CommunityExample [login event type]
 * <p>
 * Hands one event of each of the four kinds to the listener; only the login event prints.
 */
public class CommunityExample {

	/**
	 * A listener that handles login events only.
	 */
	public static class LoginListener extends CommunityAdapter {

		public void handleCommunityLoginEvent(CommunityLoginEvent event) {
			System.out.println("login event type " + event.getType()); //$NON-NLS-1$
		}
	}

	/**
	 * Hands one event of each kind to the listener, as the community service does.
	 */
	public static void fireAll(CommunityListener listener, int loginType) {
		listener.handleCommunityLifecycleEvent(new CommunityLifecycleEvent());
		listener.handleCommunityLoginEvent(new CommunityLoginEvent(loginType));
		listener.handleCommunityServiceEvent(new CommunityServiceEvent());
		listener.handleCommunityStatusEvent(new CommunityStatusEvent());
	}

	public static void main(String[] args) {
		fireAll(new LoginListener(), args.length > 0 ? Integer.parseInt(args[0]) : 1);
	}
}
