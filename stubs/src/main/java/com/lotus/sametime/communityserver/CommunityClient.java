/*
 * Client command of the community server stand-in (CommunityServer): logs in, opens one channel and
 * prints the answer.
 *
 *   java com.lotus.sametime.communityserver.CommunityClient -port P [-to LOGIN] <service type>
 *        <protocol type> <protocol version> <request>
 * sends one type-0 message holding the request (NdrOutputStream.writeUTF) on a channel to whoever
 * published the service type (or to the login named by -to) on this machine's loopback, and prints the reply (readUTF) once the
 * service has closed the channel, or the reason when the channel is closed without a reply.
 *   java com.lotus.sametime.communityserver.CommunityClient -port P -to LOGIN -debug [FLAG=LEVEL]
 * opens a debug channel to the login and prints its debug flags, or sets one (LEVEL is a level name
 * such as FINE, or its number on the channel, see DebugChannelHandler) and prints whether it was set.
 */
package com.lotus.sametime.communityserver;

import com.ibm.sametime.stjavautils.debugchannel.DebugChannelHandler;
import com.lotus.sametime.community.Wire;
import com.lotus.sametime.core.util.NdrInputStream;
import com.lotus.sametime.core.util.NdrOutputStream;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;

/**
 * main reads -port and -to pairs up to the first non-flag argument or -debug, then runs either
 * request or debug. Both go through exchange on one socket with a 30-second read timeout. exchange
 * logs in as client, creates channel 1, sends the message once ACCEPTED arrives and keeps the
 * first MSG. request waits for the service to close the channel before returning that reply. debug
 * closes the channel itself after the first answer, then reports whether a flag was set, or
 * decodes the flag list: a count, then plugin, flag and level for each entry.
 */
public class CommunityClient {

	private static final int TIMEOUT = 30000;

	public static void main(final String[] args) throws IOException {
		final String host = "127.0.0.1";	//$NON-NLS-1$
		String target = "";	//$NON-NLS-1$
		int port = -1;
		int i = 0;
		for (; i + 1 < args.length && args[i].startsWith("-") && !args[i].equals("-debug"); i += 2) {	//$NON-NLS-1$ //$NON-NLS-2$
			if (args[i].equals("-port")) {	//$NON-NLS-1$
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("-to")) {	//$NON-NLS-1$
				target = args[i + 1];
			}
		}
		if (port > 0 && i < args.length && args[i].equals("-debug")) {	//$NON-NLS-1$
			System.out.println(debug(host, port, target, i + 1 < args.length ? args[i + 1] : null));
		} else if (port > 0 && args.length - i == 4) {
			System.out.println(request(host, port, target, Integer.parseInt(args[i]), Integer.parseInt(args[i + 1]),
					Integer.parseInt(args[i + 2]), args[i + 3]));
		} else {
			System.err.println("usage: CommunityClient -port P [-to LOGIN] <service type> <protocol type> <protocol version> <request>\n"	//$NON-NLS-1$
					+ "       CommunityClient -port P -to LOGIN -debug [FLAG=LEVEL]");	//$NON-NLS-1$
			System.exit(2);
		}
	}

	/** Sends the request on a channel of the service type and returns the reply, or the close reason. */
	public static String request(final String host, final int port, final String target, final int serviceType, final int protocolType,
			final int protocolVersion, final String request) throws IOException {
		final NdrOutputStream msg = new NdrOutputStream();
		msg.writeUTF(request);
		final Object[] answer = exchange(host, port, target, serviceType, protocolType, protocolVersion, (short) 0, msg.toByteArray(), true);
		return answer[0].equals("MSG") ? new NdrInputStream((byte[]) answer[3]).readUTF() : closed(answer);	//$NON-NLS-1$
	}

	/** Reads the debug flags of a login (setting null), or sets one ("FLAG=LEVEL"); returns what came back. */
	public static String debug(final String host, final int port, final String target, final String setting) throws IOException {
		final NdrOutputStream msg = new NdrOutputStream();
		if (setting != null) {
			final String level = setting.substring(setting.indexOf('=') + 1);
			msg.writeUTF(setting.substring(0, setting.indexOf('=')));
			msg.writeShort(level.matches("-?\\d+") ? Short.parseShort(level) : DebugChannelHandler.convertLogLevel(Level.parse(level)));	//$NON-NLS-1$
		}
		final Object[] answer = exchange(host, port, target, DebugChannelHandler.DEBUG_SERVICE_TYPE, 0, 0,
				setting == null ? DebugChannelHandler.GET_FLAGS : DebugChannelHandler.SET_FLAG, msg.toByteArray(), false);
		if (!answer[0].equals("MSG")) {	//$NON-NLS-1$
			return closed(answer);
		}
		final int type = ((Integer) answer[2]).intValue();
		if (type != DebugChannelHandler.FLAGS) {
			return setting + (type == DebugChannelHandler.SET_FLAG_SUCCESS ? ": set" : ": failed");	//$NON-NLS-1$ //$NON-NLS-2$
		}
		final NdrInputStream in = new NdrInputStream((byte[]) answer[3]);
		final StringBuilder flags = new StringBuilder();
		for (int n = in.readInt(); n > 0; n--) {
			final String plugin = in.readUTF();
			final String flag = in.readUTF();
			final short level = in.readShort();
			flags.append(plugin.isEmpty() ? "" : plugin + "/").append(flag).append('=')	//$NON-NLS-1$ //$NON-NLS-2$
					.append(DebugChannelHandler.converLogLevel(Short.toString(level))).append(" (").append(level).append(")\n");	//$NON-NLS-1$ //$NON-NLS-2$
		}
		return flags.toString().trim();
	}

	private static String closed(final Object[] answer) {
		return "channel closed, reason " + answer[2] + " (0x" + Integer.toHexString((Integer) answer[2]) + ")";	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Logs in, opens channel 1, sends one message once it is accepted; returns the first MSG or CLOSED
	 * frame. After a MSG, it waits until the other end closes the channel (awaitClose), or closes it.
	 */
	private static Object[] exchange(final String host, final int port, final String target, final int serviceType, final int protocolType,
			final int protocolVersion, final short type, final byte[] data, final boolean awaitClose) throws IOException {
		try (Socket socket = new Socket(host, port)) {
			socket.setSoTimeout(TIMEOUT);
			final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			final Integer id = Integer.valueOf(1);
			Wire.write(out, "LOGIN", "client");	//$NON-NLS-1$ //$NON-NLS-2$
			Wire.write(out, "CREATE", id, Integer.valueOf(serviceType), Integer.valueOf(protocolType), Integer.valueOf(protocolVersion), target);	//$NON-NLS-1$
			Object[] answer = null;
			while (true) {
				final Object[] frame = Wire.read(in);
				if (frame[0].equals("ACCEPTED")) {	//$NON-NLS-1$
					Wire.write(out, "MSG", id, Integer.valueOf(type), data);	//$NON-NLS-1$
				} else if (frame[0].equals("CLOSED")) {	//$NON-NLS-1$
					return answer == null ? frame : answer;
				} else if (frame[0].equals("MSG") && answer == null) {	//$NON-NLS-1$
					answer = frame;
					if (!awaitClose) {
						Wire.write(out, "CLOSE", id, Integer.valueOf(0));	//$NON-NLS-1$
						return answer;
					}
				}
			}
		}
	}
}
