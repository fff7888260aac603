/*
 * Stand-in for the server utilities' helpers: the login id of a channel's remote end, for traces.
 */
package com.ibm.sametime.stjavautils.utils;

import com.lotus.sametime.community.Channel;

/**
 * A null channel yields empty text.
 */
public class STUtils {

	public static String getRemoteLoginId(final Channel channel) {
		return channel == null ? "" : String.valueOf(channel.getRemoteInfo());	//$NON-NLS-1$
	}
}
