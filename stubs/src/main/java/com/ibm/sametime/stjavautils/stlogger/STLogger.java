/*
 * Stand-in for the server utilities' logger: a thin wrapper over java.util.logging, written from its
 * callers in this program. Levels are set on the package logger named by GlobalSettings.
 */
package com.ibm.sametime.stjavautils.stlogger;

import com.ibm.sametime.stjavautils.utils.GlobalSettings;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance logs through the JDK logger named after its class, so levels that setLogLevel puts
 * on the package logger reach it by inheritance; the stream from getLogger logs its buffered text
 * only when flushed.
 */
public class STLogger {

	private final Logger _logger;
	private final String _className;

	private STLogger(final Class<?> clazz) {
		_className = clazz.getName();
		_logger = Logger.getLogger(_className);
	}

	public static STLogger getNewInstance(final Class<?> clazz) {
		return new STLogger(clazz);
	}

	/** The level of the package logger, which every class logger of the package inherits. */
	public static Level getLogLevel() {
		final Logger pkg = Logger.getLogger(GlobalSettings.getInstance().getPackageName());
		for (Logger l = pkg; l != null; l = l.getParent()) {
			if (l.getLevel() != null) {
				return l.getLevel();
			}
		}
		return Level.INFO;
	}

	public static void setLogLevel(final Level level) {
		Logger.getLogger(GlobalSettings.getInstance().getPackageName()).setLevel(level);
	}

	public boolean isLoggable(final Level level) {
		return _logger.isLoggable(level);
	}

	public boolean isInfoEnabled() {
		return isLoggable(Level.INFO);
	}

	public boolean isFinestEnabled() {
		return isLoggable(Level.FINEST);
	}

	public boolean isWarningEnabled() {
		return isLoggable(Level.WARNING);
	}

	public void logp(final Level level, final String method, final String msg) {
		_logger.logp(level, _className, method, msg);
	}

	public void finest(final String method, final String msg) {
		logp(Level.FINEST, method, msg);
	}

	public void info(final String method, final String msg) {
		logp(Level.INFO, method, msg);
	}

	public void info(final String method, final String msg, final Throwable t) {
		_logger.logp(Level.INFO, _className, method, msg, t);
	}

	public void warning(final String method, final String msg) {
		logp(Level.WARNING, method, msg);
	}


	public void severe(final String method, final String msg) {
		logp(Level.SEVERE, method, msg);
	}

	public void severe(final String method, final String msg, final Throwable t) {
		_logger.logp(Level.SEVERE, _className, method, msg, t);
	}

	/**
	 * A stream whose lines go to this logger at INFO; wire traces (such as JNDI's BER trace) are
	 * handed this stream.
	 */
	public OutputStream getLogger() {
		return new ByteArrayOutputStream() {
			@Override
			public synchronized void flush() {
				if (size() > 0) {
					info("trace", toString());
					reset();
				}
			}
		};
	}
}
