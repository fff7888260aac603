/*
 * Stand-in for the community toolkit's NDR input stream: reads the big-endian data of a channel
 * message (readUTF, readShort, readInt, ...) that an NdrOutputStream wrote.
 */
package com.lotus.sametime.core.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class NdrInputStream extends DataInputStream {

	public NdrInputStream(final byte[] data) {
		super(new ByteArrayInputStream(data == null ? new byte[0] : data));
	}
}
