/*
 * Stand-in for the community toolkit's NDR output stream: big-endian data (writeUTF, writeInt,
 * writeShort, ...) into a byte array, the body of a channel message.
 */
package com.lotus.sametime.core.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class NdrOutputStream extends DataOutputStream {

	public NdrOutputStream() {
		super(new ByteArrayOutputStream());
	}

	/** The bytes written so far. */
	public byte[] toByteArray() {
		return ((ByteArrayOutputStream) out).toByteArray();
	}
}
