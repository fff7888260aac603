/*
 * Stand-in for the server utilities' channel listener: hands channel events to the handle* methods
 * that subclasses override, first tracing (at FINEST) the remote login under the two logged object
 * types given.
 */
package com.ibm.sametime.stjavautils.listener;

import com.ibm.sametime.stjavautils.stlogger.STContext;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.core.types.STId;

public abstract class STChannelListener implements ChannelListener {

	private static final STLogger s_logger = STLogger.getNewInstance(STChannelListener.class);

	private final STContext.LoggedObjectType _idType;
	private final STContext.LoggedObjectType _loginIdType;

	protected STChannelListener(final STContext.LoggedObjectType idType, final STContext.LoggedObjectType loginIdType) {
		_idType = idType;
		_loginIdType = loginIdType;
	}

	public final void channelOpened(final ChannelEvent event) {
		trace("channelOpened", event);	//$NON-NLS-1$
		handleChannelOpened(event);
	}

	public final void channelOpenFailed(final ChannelEvent event) {
		trace("channelOpenFailed", event);	//$NON-NLS-1$
		handleChannelOpenFailed(event);
	}

	public final void channelClosed(final ChannelEvent event) {
		trace("channelClosed", event);	//$NON-NLS-1$
		handleChannelClosed(event);
	}

	public final void channelMsgReceived(final ChannelEvent event) {
		trace("channelMsgReceived", event);	//$NON-NLS-1$
		handleMessageReceivedOnChannel(event);
	}

	private void trace(final String method, final ChannelEvent event) {
		final STId remote = event.getChannel().getRemoteInfo();
		if (s_logger.isFinestEnabled() && remote != null) {
			s_logger.finest(method, _idType + "=" + remote.getId() + " " + _loginIdType + "=" + remote.getName());	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	protected void handleChannelOpened(final ChannelEvent event) {
	}

	protected void handleChannelOpenFailed(final ChannelEvent event) {
	}

	protected void handleChannelClosed(final ChannelEvent event) {
	}

	protected abstract void handleMessageReceivedOnChannel(ChannelEvent event);
}
