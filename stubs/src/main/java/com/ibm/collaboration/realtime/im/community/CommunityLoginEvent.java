/*
 * Stand-in for the instant-messaging client's CommunityLoginEvent: a login, logout or login
 * failure of a community, told apart by its type.
 */
package com.ibm.collaboration.realtime.im.community;

/**
 * A login event of a community.
 */
public class CommunityLoginEvent {

	private final int type;

	public CommunityLoginEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
