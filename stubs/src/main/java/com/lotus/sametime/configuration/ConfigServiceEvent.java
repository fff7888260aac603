/*
 * Stand-in for the community toolkit's configuration service event (available or unavailable).
 */
package com.lotus.sametime.configuration;

import java.util.EventObject;

public class ConfigServiceEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ConfigServiceEvent(final ConfigService source) {
		super(source);
	}
}
