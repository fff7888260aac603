/*
 * Stand-in for the server utilities' debug channel handler: accepts a debug channel (service type
 * DEBUG_SERVICE_TYPE) and answers its messages. A GET_FLAGS message is answered by sendFlags (a
 * FLAGS message the subclass fills); a SET_FLAG message (the subclass reads it) by receiveFlags,
 * which answers SET_FLAG_SUCCESS or SET_FLAG_FAILURE. Levels travel as shorts: the index of the
 * level in LEVELS (0 OFF ... 3 INFO ... 7 FINEST, 8 ALL).
 */
package com.ibm.sametime.stjavautils.debugchannel;

import com.ibm.sametime.stjavautils.listener.STChannelListener;
import com.ibm.sametime.stjavautils.stlogger.STContext;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.core.constants.EncLevel;

import java.util.logging.Level;

public abstract class DebugChannelHandler {

	public static final int DEBUG_SERVICE_TYPE = -2147483615;
	public static final short GET_FLAGS = 1;
	public static final short FLAGS = 2;
	public static final short SET_FLAG = 3;
	public static final short SET_FLAG_SUCCESS = 4;
	public static final short SET_FLAG_FAILURE = 5;

	private static final Level[] LEVELS = {Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER,
			Level.FINEST, Level.ALL};

	protected DebugChannelHandler(final Channel channel) {
		channel.addChannelListener(new STChannelListener(STContext.LoggedObjectType.BIZCARD_REQUESTOR_ID,
				STContext.LoggedObjectType.BIZCARD_REQUESTOR_LOGIN_ID) {
			@Override
			protected void handleMessageReceivedOnChannel(final ChannelEvent event) {
				if (event.getMessageType() == GET_FLAGS) {
					sendFlags(event.getChannel());
				} else if (event.getMessageType() == SET_FLAG) {
					receiveFlags(event.getData(), event.getChannel());
				}
			}
		});
		channel.accept(EncLevel.ENC_LEVEL_DONT_CARE, null);
	}

	/** Sends the FLAGS answer, built with sendFlagsResponse. */
	protected abstract void sendFlags(Channel channel);

	/** Applies a SET_FLAG message and answers with sendSetDebugFlagSuccess or sendSetDebugFlagFailure. */
	protected abstract void receiveFlags(byte[] msg, Channel channel);

	protected void sendFlagsResponse(final Channel channel, final byte[] msg) {
		channel.sendMsg(FLAGS, msg, false);
	}

	protected void sendSetDebugFlagSuccess(final Channel channel) {
		channel.sendMsg(SET_FLAG_SUCCESS, new byte[0], false);
	}

	protected void sendSetDebugFlagFailure(final Channel channel) {
		channel.sendMsg(SET_FLAG_FAILURE, new byte[0], false);
	}

	/** The short that stands for the level on the channel; a level between two known ones gets the finer one. */
	public static short convertLogLevel(final Level level) {
		short i = 0;
		while (i < LEVELS.length - 1 && LEVELS[i].intValue() > level.intValue()) {
			i++;
		}
		return i;
	}

	/** The level a short (as text) stands for; SEVERE for anything else. */
	public static Level converLogLevel(final String level) {
		try {
			final int i = Integer.parseInt(level.trim());
			return i >= 0 && i < LEVELS.length ? LEVELS[i] : Level.SEVERE;
		} catch (NumberFormatException e) {
			return Level.SEVERE;
		}
	}
}
