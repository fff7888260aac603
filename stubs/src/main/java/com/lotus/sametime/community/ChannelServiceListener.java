/*
 * Stand-in for the community toolkit's channel service listener: told of each channel that a client
 * opened to this application.
 */
package com.lotus.sametime.community;

/**
 * Called on STBase's reader thread.
 */
public interface ChannelServiceListener {

	void channelReceived(ChannelEvent event);
}
