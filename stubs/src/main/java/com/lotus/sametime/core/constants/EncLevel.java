/*
 * Stand-in for the community toolkit's encryption levels of a channel. The server stand-in's links
 * are plain loopback sockets, so the level is only passed along.
 */
package com.lotus.sametime.core.constants;

public final class EncLevel {

	public static final int ENC_LEVEL_DONT_CARE = 0;

	private EncLevel() {
	}
}
