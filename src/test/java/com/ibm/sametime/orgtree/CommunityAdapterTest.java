/*
 * Fires all four community event kinds with type 7 through an anonymous CommunityAdapter that
 * overrides only the login handler. Exactly one recorded type is expected, so the other three
 * kinds must not reach the login handler.
 */
package com.ibm.sametime.orgtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.im.community.CommunityExample;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A subclass overriding only the login handler gets the login event; the other three kinds
 * pass through the adapter.
 */
class CommunityAdapterTest {

	@Test
	void subclassHandlesOnlyLoginEvents() {
		List<Integer> logins = new ArrayList<Integer>();
		CommunityExample.fireAll(new CommunityAdapter() {
			@Override
			public void handleCommunityLoginEvent(CommunityLoginEvent event) {
				logins.add(event.getType());
			}
		}, 7);
		assertEquals(List.of(7), logins);
	}
}
