/*
 * Stand-in for the server utilities' traffic logger: one line per message in or out, written to the
 * traffic trace file that GeneralServerSettings opens when the traffic trace is on.
 */
package com.ibm.sametime.stjavautils.stlogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes only while enabled, and only to handlers added to the traffic logger, since its parent
 * handlers are off.
 */
public class STMessageLogger {

	private static final STMessageLogger s_instance = new STMessageLogger();

	private final Logger _logger = Logger.getLogger("com.ibm.sametime.stjavautils.traffic");	//$NON-NLS-1$
	private volatile boolean _enabled = false;

	private STMessageLogger() {
		_logger.setUseParentHandlers(false);
	}

	public static STMessageLogger getInstance() {
		return s_instance;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(final boolean enabled) {
		_enabled = enabled;
	}

	public Logger getTrafficLogger() {
		return _logger;
	}

	public void incoming(final String peerType, final String peerId, final String msg) {
		write("IN", peerType, peerId, msg);	//$NON-NLS-1$
	}

	public void outgoing(final String peerType, final String peerId, final String msg) {
		write("OUT", peerType, peerId, msg);	//$NON-NLS-1$
	}

	private void write(final String direction, final String peerType, final String peerId, final String msg) {
		if (_enabled) {
			_logger.log(Level.INFO, direction + " " + peerType + " [" + peerId + "] " + msg);	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}
