/*
 * Stand-in for the community toolkit's channel listener: told when its channel opens, fails to
 * open, closes, or receives a message.
 */
package com.lotus.sametime.community;

/**
 * Called by Channel for opens, messages and closes.
 */
public interface ChannelListener {

	void channelOpened(ChannelEvent event);

	void channelOpenFailed(ChannelEvent event);

	void channelClosed(ChannelEvent event);

	void channelMsgReceived(ChannelEvent event);
}
