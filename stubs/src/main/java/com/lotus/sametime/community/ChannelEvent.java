/*
 * Stand-in for the community toolkit's channel event: the channel, and the message type and bytes
 * of a received message or the reason of a close.
 */
package com.lotus.sametime.community;

/**
 * Built by Channel and STBase; only close events set the reason.
 */
public class ChannelEvent {

	private final Channel _channel;
	private final int _reason;
	private final short _messageType;
	private final byte[] _data;

	public ChannelEvent(final Channel channel, final int reason, final short messageType, final byte[] data) {
		_channel = channel;
		_reason = reason;
		_messageType = messageType;
		_data = data;
	}

	public Channel getChannel() {
		return _channel;
	}

	public int getReason() {
		return _reason;
	}

	public short getMessageType() {
		return _messageType;
	}

	public byte[] getData() {
		return _data;
	}
}
