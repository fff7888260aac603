/*
 * Stand-in for the community toolkit's configuration service listener.
 */
package com.lotus.sametime.configuration;

public interface ConfigServiceListener {

	/** The configuration service can be used (after login). */
	void onServiceAvailable(ConfigServiceEvent event);

	/** The configuration service is gone (the link ended). */
	void onServiceUnavailable(ConfigServiceEvent event);

	/** Attributes under subscribed paths arrived or changed. */
	void onConfigChanged(ConfigChangeEvent event);
}
