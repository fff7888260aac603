/*
 * Stand-in for the community toolkit's Base64 coder; hands on to java.util.Base64.
 */
package com.lotus.sametime.core.util;

import java.util.Base64;

public final class Base64Encoder {

	private Base64Encoder() {
	}

	public static String encode(final byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks and other whitespace in the text are skipped. */
	public static byte[] decode(final String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
