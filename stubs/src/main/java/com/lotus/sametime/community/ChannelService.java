/*
 * Stand-in for the community toolkit's channel service API (the community component, STBase):
 * channels that clients open to this application reach its listeners.
 */
package com.lotus.sametime.community;

/**
 * Implemented by STBase.
 */
public interface ChannelService {

	void addChannelServiceListener(ChannelServiceListener listener);
}
