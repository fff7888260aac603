/*
 * Stand-in for the server utilities' channel service listener: hands each channel received from the
 * toolkit to handleChannelReceived.
 */
package com.ibm.sametime.stjavautils.listener;

import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelServiceListener;

public abstract class STChannelServiceListener implements ChannelServiceListener {

	public final void channelReceived(final ChannelEvent event) {
		handleChannelReceived(event);
	}

	protected abstract void handleChannelReceived(ChannelEvent event);
}
