/*
 * Plain stand-in for the community server (a host that can't be had here): a small server on a
 * loopback port that lets server applications log in, publish service types and receive the channels
 * that clients open, and that serves the community configuration from a text file.
 *
 * Start: java com.lotus.sametime.communityserver.CommunityServer <port|0> <configuration file>
 * The configuration file holds one attribute a line (blank lines and lines starting with # are skipped):
 *   <string|integer|boolean> <group path> <object name> <attribute name>=<value>
 * e.g. "string \SametimeCommunity\UserInfoService UserInfo bcName=cn". A subscription to a path gets
 * the attributes of that group and of the groups below it. The file is read again when it changes,
 * and the attributes that were added or changed go to the logins subscribed to their paths.
 * The links speak the frames described in com.lotus.sametime.community.Wire.
 */
package com.lotus.sametime.communityserver;

import com.lotus.sametime.community.Wire;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommunityServer {

	/** Close reason of a channel that no login serves. */
	public static final int NOT_SERVED = 0x80000008;
	/** Close reason of a channel whose other end logged out. */
	public static final int PEER_GONE = 0x80000009;

	private final int _port;
	private final File _config;
	private ServerSocket _listener;
	private List<List<String>> _attributes = new ArrayList<List<String>>();
	private final Map<Integer, Login> _publishers = new HashMap<Integer, Login>();
	private final Map<String, Login> _logins = new HashMap<String, Login>();
	private int _loginCount = 0;
	private volatile boolean _running = true;

	/** One end of a channel: the login at the other end and the channel's id there. */
	private static final class End {
		final Login _peer;
		final int _peerId;

		End(final Login peer, final int peerId) {
			_peer = peer;
			_peerId = peerId;
		}
	}

	private final class Login {
		final Socket _socket;
		final DataOutputStream _out;
		final Map<Integer, End> _channels = new HashMap<Integer, End>();
		final Set<String> _paths = new HashSet<String>();
		String _id = "";	//$NON-NLS-1$
		String _name = "";	//$NON-NLS-1$
		int _nextId = -1;

		Login(final Socket socket) throws IOException {
			_socket = socket;
			_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		void send(final String command, final Object... fields) {
			try {
				Wire.write(_out, command, fields);
			} catch (IOException e) {
				// the reader of this login sees the link end and cleans up
			}
		}
	}

	public CommunityServer(final int port, final File config) {
		_port = port;
		_config = config;
	}

	public static void main(final String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: CommunityServer <port|0> <configuration file>");	//$NON-NLS-1$
			System.exit(2);
		}
		new CommunityServer(Integer.parseInt(args[0]), new File(args[1])).start();
	}

	/** Binds the loopback port and serves in threads of its own. */
	public void start() throws IOException {
		_attributes = readConfig();
		_listener = new ServerSocket(_port, 50, InetAddress.getLoopbackAddress());
		log("listening on " + _listener.getInetAddress().getHostAddress() + ":" + getPort());	//$NON-NLS-1$ //$NON-NLS-2$
		final Thread accepter = new Thread(() -> {
			while (_running) {
				try {
					final Socket socket = _listener.accept();
					new Thread(() -> serve(socket), "login").start();	//$NON-NLS-1$
				} catch (IOException e) {
					break;
				}
			}
		}, "CommunityServer");	//$NON-NLS-1$
		accepter.start();
		final Thread watcher = new Thread(this::watchConfig, "CommunityServer-config");	//$NON-NLS-1$
		watcher.setDaemon(true);
		watcher.start();
	}

	public int getPort() {
		return _listener.getLocalPort();
	}

	/** Whether a login has published the service type. */
	public synchronized boolean isPublished(final int serviceType) {
		return _publishers.containsKey(Integer.valueOf(serviceType));
	}

	/** Stops listening and ends every login's link. */
	public void stop() throws IOException {
		_running = false;
		_listener.close();
		synchronized (this) {
			for (final Login login : _logins.values()) {
				login._socket.close();
			}
		}
	}

	private static void log(final String msg) {
		System.out.println("CommunityServer: " + msg);	//$NON-NLS-1$
	}

	private void serve(final Socket socket) {
		Login login = null;
		try (Socket s = socket) {
			login = new Login(s);
			final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (_running) {
				handle(login, Wire.read(in));
			}
		} catch (IOException e) {
			// the link ended
		}
		if (login != null) {
			loggedOut(login);
		}
	}

	private synchronized void handle(final Login login, final Object[] frame) {
		final String command = (String) frame[0];
		final End end = frame.length > 1 && frame[1] instanceof Integer ? login._channels.get(frame[1]) : null;
		if ("LOGIN".equals(command)) {	//$NON-NLS-1$
			login._name = (String) frame[1];
			login._id = login._name + "/" + (++_loginCount);	//$NON-NLS-1$
			_logins.put(login._name, login);
			log("login " + login._id);	//$NON-NLS-1$
			login.send("LOGGEDIN", login._id, login._name);	//$NON-NLS-1$
		} else if ("PUBLISH".equals(command)) {	//$NON-NLS-1$
			for (int i = 1; i < frame.length; i++) {
				_publishers.put((Integer) frame[i], login);
				log("service " + frame[i] + " published by " + login._id);	//$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if ("CREATE".equals(command)) {	//$NON-NLS-1$
			final String target = (String) frame[5];
			final Login to = target.isEmpty() ? _publishers.get(frame[2]) : _logins.get(target);
			if (to == null) {
				login.send("CLOSED", frame[1], Integer.valueOf(NOT_SERVED));	//$NON-NLS-1$
				return;
			}
			final int id = to._nextId--;
			login._channels.put((Integer) frame[1], new End(to, id));
			to._channels.put(Integer.valueOf(id), new End(login, (Integer) frame[1]));
			to.send("CHANNEL", Integer.valueOf(id), frame[2], frame[3], frame[4], login._id, login._name);	//$NON-NLS-1$
		} else if ("ACCEPT".equals(command) && end != null) {	//$NON-NLS-1$
			end._peer.send("ACCEPTED", Integer.valueOf(end._peerId));	//$NON-NLS-1$
		} else if ("MSG".equals(command) && end != null) {	//$NON-NLS-1$
			end._peer.send("MSG", Integer.valueOf(end._peerId), frame[2], frame[3]);	//$NON-NLS-1$
		} else if ("CLOSE".equals(command) && end != null) {	//$NON-NLS-1$
			login._channels.remove(frame[1]);
			end._peer._channels.remove(Integer.valueOf(end._peerId));
			end._peer.send("CLOSED", Integer.valueOf(end._peerId), frame[2]);	//$NON-NLS-1$
		} else if ("SUBSCRIBE".equals(command)) {	//$NON-NLS-1$
			final List<String> paths = new ArrayList<String>();
			for (int i = 1; i < frame.length; i++) {
				paths.add((String) frame[i]);
			}
			login._paths.addAll(paths);
			sendConfig(login, _attributes, paths);
		} else if ("UNSUBSCRIBE".equals(command)) {	//$NON-NLS-1$
			for (int i = 1; i < frame.length; i++) {
				login._paths.remove(frame[i]);
			}
		}
	}

	private synchronized void loggedOut(final Login login) {
		log("logout " + login._id);	//$NON-NLS-1$
		_logins.values().remove(login);
		_publishers.values().removeIf(l -> l == login);
		for (final End end : login._channels.values()) {
			end._peer._channels.remove(Integer.valueOf(end._peerId));
			end._peer.send("CLOSED", Integer.valueOf(end._peerId), Integer.valueOf(PEER_GONE));	//$NON-NLS-1$
		}
		login._channels.clear();
	}

	/** Sends, in one CONFIG frame, those of the attributes that lie under one of the paths. */
	private static void sendConfig(final Login login, final List<List<String>> attributes, final Iterable<String> paths) {
		final List<Object> fields = new ArrayList<Object>();
		for (final List<String> attribute : attributes) {
			for (final String path : paths) {
				if (attribute.get(1).equals(path) || attribute.get(1).startsWith(path + "\\")) {	//$NON-NLS-1$
					fields.addAll(attribute);
					break;
				}
			}
		}
		if (!fields.isEmpty()) {
			login.send("CONFIG", fields.toArray());	//$NON-NLS-1$
		}
	}

	/** Each attribute is kind, group path, object name, attribute name, value. */
	private List<List<String>> readConfig() throws IOException {
		final List<List<String>> attributes = new ArrayList<List<String>>();
		for (final String line : Files.readAllLines(_config.toPath(), StandardCharsets.UTF_8)) {
			final String[] parts = line.trim().split("\\s+", 4);	//$NON-NLS-1$
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {	//$NON-NLS-1$
				continue;
			}
			final int eq = parts.length == 4 ? parts[3].indexOf('=') : -1;
			if (eq < 1 || !Arrays.asList("string", "integer", "boolean").contains(parts[0])) {	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				throw new IOException(_config + ": not an attribute line: " + line);	//$NON-NLS-1$
			}
			attributes.add(Arrays.asList(parts[0], parts[1], parts[2], parts[3].substring(0, eq), parts[3].substring(eq + 1)));
		}
		return attributes;
	}

	/** Reads the file again when it changes, and sends the added or changed attributes to the subscribers. */
	private void watchConfig() {
		String stamp = _config.lastModified() + "/" + _config.length();	//$NON-NLS-1$
		while (_running) {
			try {
				Thread.sleep(200);
				final String now = _config.lastModified() + "/" + _config.length();	//$NON-NLS-1$
				if (!now.equals(stamp)) {
					stamp = now;
					final List<List<String>> attributes = readConfig();
					synchronized (this) {
						final List<List<String>> changed = new ArrayList<List<String>>(attributes);
						changed.removeAll(_attributes);
						_attributes = attributes;
						log("configuration read again, " + changed.size() + " attributes added or changed");	//$NON-NLS-1$ //$NON-NLS-2$
						for (final Login login : new HashSet<Login>(_logins.values())) {
							sendConfig(login, changed, login._paths);
						}
					}
				}
			} catch (IOException e) {
				log("configuration not read: " + e.getMessage());	//$NON-NLS-1$
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
