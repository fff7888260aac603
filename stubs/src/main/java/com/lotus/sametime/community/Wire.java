/*
 * Stand-in for the community protocol: the frames that the community toolkit replacement (STBase)
 * and the community server stand-in (com.lotus.sametime.communityserver) exchange over a loopback
 * socket. A frame is a command name and fields: strings, ints and byte arrays.
 *
 * Client to server: LOGIN name | PUBLISH type... | CREATE id serviceType protocolType protocolVersion
 * target ("" = whoever published the service type) | ACCEPT id | MSG id type data | CLOSE id reason |
 * SUBSCRIBE path... | UNSUBSCRIBE path...
 * Server to client: LOGGEDIN id name | CHANNEL id serviceType protocolType protocolVersion remoteId
 * remoteName | ACCEPTED id | MSG id type data | CLOSED id reason | CONFIG (kind group object name value)...
 */
package com.lotus.sametime.community;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * write locks the stream so that concurrent frames don't interleave. Numbers, Short included, come
 * back as Integer, and null fields come back as empty strings.
 */
public final class Wire {

	private Wire() {
	}

	/** Writes one frame: its command, then its fields (String, Integer/Short or byte[]). */
	public static void write(final DataOutputStream out, final String command, final Object... fields) throws IOException {
		synchronized (out) {
			out.writeUTF(command);
			out.writeInt(fields.length);
			for (final Object field : fields) {
				if (field instanceof byte[]) {
					out.writeByte('B');
					out.writeInt(((byte[]) field).length);
					out.write((byte[]) field);
				} else if (field instanceof Number) {
					out.writeByte('I');
					out.writeInt(((Number) field).intValue());
				} else {
					out.writeByte('S');
					out.writeUTF(field == null ? "" : field.toString());	//$NON-NLS-1$
				}
			}
			out.flush();
		}
	}

	/** Reads one frame: element 0 is the command, then the fields. */
	public static Object[] read(final DataInputStream in) throws IOException {
		final String command = in.readUTF();
		final Object[] frame = new Object[in.readInt() + 1];
		frame[0] = command;
		for (int i = 1; i < frame.length; i++) {
			final int tag = in.readByte();
			if (tag == 'B') {
				final byte[] data = new byte[in.readInt()];
				in.readFully(data);
				frame[i] = data;
			} else if (tag == 'I') {
				frame[i] = Integer.valueOf(in.readInt());
			} else {
				frame[i] = in.readUTF();
			}
		}
		return frame;
	}
}
