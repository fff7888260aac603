/*
 * Stand-in for the community toolkit's channel: one channel that a client opened to this
 * application through the community server stand-in. accept opens it, sendMsg sends a typed message,
 * close ends it; messages and the remote close reach the channel's listeners.
 */
package com.lotus.sametime.community;

import com.lotus.sametime.core.types.STId;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel goes from unopened to open after accept, and to closed after close or closedByRemote.
 * Messages are sent only while it is open. Once it is closed, neither accept nor a second close
 * does anything.
 */
public class Channel {

	private final STBase _link;
	private final int _id;
	private final int _serviceType;
	private final int _protocolType;
	private final int _protocolVersion;
	private final STId _remote;
	private final List<ChannelListener> _listeners = new CopyOnWriteArrayList<ChannelListener>();
	private volatile boolean _open = false;
	private volatile boolean _closed = false;

	Channel(final STBase link, final int id, final int serviceType, final int protocolType, final int protocolVersion, final STId remote) {
		_link = link;
		_id = id;
		_serviceType = serviceType;
		_protocolType = protocolType;
		_protocolVersion = protocolVersion;
		_remote = remote;
	}

	public int getServiceType() {
		return _serviceType;
	}

	public int getProtocolType() {
		return _protocolType;
	}

	public int getProtocolVersion() {
		return _protocolVersion;
	}

	/** The login at the other end. */
	public STId getRemoteInfo() {
		return _remote;
	}

	public boolean isOpen() {
		return _open;
	}

	public void addChannelListener(final ChannelListener listener) {
		_listeners.add(listener);
	}

	/** Accepts the channel; the encryption level and data are not used by this replacement. */
	public void accept(final int encLevel, final byte[] data) {
		if (_closed) {
			return;
		}
		_open = true;
		_link.send("ACCEPT", Integer.valueOf(_id));	//$NON-NLS-1$
		for (final ChannelListener listener : _listeners) {
			listener.channelOpened(new ChannelEvent(this, 0, (short) 0, null));
		}
	}

	/** Sends a message of the given type; the encryption flag is not used by this replacement. */
	public void sendMsg(final short type, final byte[] data, final boolean encrypted) {
		if (_open) {
			_link.send("MSG", Integer.valueOf(_id), Integer.valueOf(type), data == null ? new byte[0] : data);	//$NON-NLS-1$
		}
	}

	/** Closes the channel with a reason the client is told; the data are not used by this replacement. */
	public void close(final int reason, final byte[] data) {
		if (!_closed) {
			_closed = true;
			_open = false;
			_link.send("CLOSE", Integer.valueOf(_id), Integer.valueOf(reason));	//$NON-NLS-1$
			_link.forget(_id);
		}
	}

	void received(final short type, final byte[] data) {
		for (final ChannelListener listener : _listeners) {
			listener.channelMsgReceived(new ChannelEvent(this, 0, type, data));
		}
	}

	void closedByRemote(final int reason) {
		if (!_closed) {
			_closed = true;
			_open = false;
			for (final ChannelListener listener : _listeners) {
				listener.channelClosed(new ChannelEvent(this, reason, (short) 0, null));
			}
		}
	}
}
