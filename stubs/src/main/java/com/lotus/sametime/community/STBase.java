/*
 * Stand-in for the community toolkit's community component (component name
 * "com.lotus.sametime.community.STBase"), whose API is the ChannelService. It holds the link to the
 * community server stand-in (com.lotus.sametime.communityserver.CommunityServer): login as a server
 * application, publishing service types, the channels that clients open, and hands the other frames
 * (LOGGEDIN, CONFIG, and LOGGEDOUT when the link ends) to the handlers that components registered.
 */
package com.lotus.sametime.community;

import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listeners and frame handlers are added first, then login sends LOGIN and starts one reader
 * thread per connection; send and publish only log a warning before any login. The reader turns
 * CHANNEL, MSG and CLOSED frames into Channel objects and callbacks, and hands every other command
 * to the registered handlers. When the link ends, it closes every channel and fires LOGGEDOUT,
 * which is true unless logout or a newer login replaced the socket. An exception from a handler is
 * logged, and reading continues.
 */
public class STBase implements ChannelService {

	public static final String COMP_NAME = "com.lotus.sametime.community.STBase";	//$NON-NLS-1$

	private static final Logger s_logger = Logger.getLogger(STBase.class.getName());

	private final List<ChannelServiceListener> _listeners = new CopyOnWriteArrayList<ChannelServiceListener>();
	private final Map<String, List<Consumer<Object[]>>> _handlers = new ConcurrentHashMap<String, List<Consumer<Object[]>>>();
	private final Map<Integer, Channel> _channels = new ConcurrentHashMap<Integer, Channel>();
	private Socket _socket;
	private DataOutputStream _out;

	public STBase(final STSession session) {
	}

	public void addChannelServiceListener(final ChannelServiceListener listener) {
		_listeners.add(listener);
	}

	/** Registers a handler for the frames of one command; "LOGGEDOUT" is handed on when the link ends. */
	public void addFrameHandler(final String command, final Consumer<Object[]> handler) {
		_handlers.computeIfAbsent(command, c -> new CopyOnWriteArrayList<Consumer<Object[]>>()).add(handler);
	}

	/** Connects to the server and logs in under the name; LOGGEDIN follows when the server answers. */
	public synchronized void login(final String host, final int port, final String name) throws IOException {
		logout();
		final Socket socket = new Socket(host, port);
		_socket = socket;
		_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		final Thread reader = new Thread(() -> read(socket), "STBase-" + name);	//$NON-NLS-1$
		send("LOGIN", name);	//$NON-NLS-1$
		reader.start();
	}

	/** Ends the link without telling the handlers. */
	public synchronized void logout() {
		if (_socket != null) {
			try {
				_socket.close();
			} catch (IOException e) {
				// already closed
			}
			_socket = null;
		}
	}

	public void publish(final int[] serviceTypes) {
		final Object[] types = new Object[serviceTypes.length];
		for (int i = 0; i < types.length; i++) {
			types[i] = Integer.valueOf(serviceTypes[i]);
		}
		send("PUBLISH", types);	//$NON-NLS-1$
	}

	/** Sends a frame on the link; a failure is logged, and the reader then reports the link lost. */
	public void send(final String command, final Object... fields) {
		final DataOutputStream out;
		synchronized (this) {
			out = _out;
		}
		try {
			if (out == null) {
				throw new IOException("not logged in");	//$NON-NLS-1$
			}
			Wire.write(out, command, fields);
		} catch (IOException e) {
			s_logger.log(Level.WARNING, "cannot send " + command, e);	//$NON-NLS-1$
		}
	}

	void forget(final int channelId) {
		_channels.remove(Integer.valueOf(channelId));
	}

	private void read(final Socket socket) {
		try {
			final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				final Object[] frame = Wire.read(in);
				try {
					dispatch(frame);
				} catch (RuntimeException e) {
					s_logger.log(Level.SEVERE, "handling " + frame[0] + " failed", e);	//$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		} catch (IOException e) {
			s_logger.log(Level.FINE, "link ended", e);	//$NON-NLS-1$
		}
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		final boolean lost;
		synchronized (this) {
			lost = _socket == socket;
			if (lost) {
				_socket = null;
			}
		}
		for (final Channel channel : _channels.values()) {
			channel.closedByRemote(0);
		}
		_channels.clear();
		fire(new Object[] {"LOGGEDOUT", Boolean.valueOf(lost)});	//$NON-NLS-1$
	}

	private void dispatch(final Object[] frame) {
		final String command = (String) frame[0];
		if ("CHANNEL".equals(command)) {	//$NON-NLS-1$
			final Channel channel = new Channel(this, (Integer) frame[1], (Integer) frame[2], (Integer) frame[3], (Integer) frame[4],
					new STId((String) frame[5], (String) frame[6]));
			_channels.put((Integer) frame[1], channel);
			for (final ChannelServiceListener listener : _listeners) {
				listener.channelReceived(new ChannelEvent(channel, 0, (short) 0, null));
			}
		} else if ("MSG".equals(command) || "CLOSED".equals(command)) {	//$NON-NLS-1$ //$NON-NLS-2$
			final Channel channel = _channels.get(frame[1]);
			if (channel != null && "MSG".equals(command)) {	//$NON-NLS-1$
				channel.received(((Integer) frame[2]).shortValue(), (byte[]) frame[3]);
			} else if (channel != null) {
				_channels.remove(frame[1]);
				channel.closedByRemote((Integer) frame[2]);
			}
		} else {
			fire(frame);
		}
	}

	private void fire(final Object[] frame) {
		final List<Consumer<Object[]>> handlers = _handlers.get(frame[0]);
		if (handlers != null) {
			for (final Consumer<Object[]> handler : handlers) {
				handler.accept(frame);
			}
		}
	}
}
