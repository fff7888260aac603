/*
 * Stand-in for the server utilities' trace set-up: rotating trace files in the trace folder of the work
 * directory for the application's package and for the community toolkit, at the levels given, and the
 * traffic trace file when the traffic trace is on.
 */
package com.ibm.sametime.stjavautils.utils;

import com.ibm.sametime.stjavautils.stlogger.STMessageLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * initialize and initializeServlet open one rotating file handler and attach it, at a parsed
 * level, to the package logger, and for a standalone server to the toolkit logger too. Both cut
 * those loggers off from their parent handlers. An unknown level name falls back to SEVERE, and a
 * file that can't be opened leaves the logger on its parent handlers with only its level set. The
 * traffic logger gets its own file only when traffic is enabled.
 */
public class GeneralServerSettings {

	private static final GeneralServerSettings s_instance = new GeneralServerSettings();
	private static final int MB = 1024 * 1024;
	/** The trace file size and count used for a servlet, which passes none. */
	private static final int SERVLET_TRACE_SIZE = 20;
	private static final int SERVLET_TRACE_COUNT = 25;

	public static GeneralServerSettings getInstance() {
		return s_instance;
	}

	/** Sets up the traces of a standalone server application; sizes are in MB. */
	public void initialize(final String serverName, final int traceFileSize, final int traceFileCount,
			final int trafficFileSize, final int trafficFileCount, final String logLevel,
			final String toolkitLogLevel, final boolean trafficEnabled) {
		final Handler trace = openTrace(serverName, "", traceFileSize, traceFileCount);	//$NON-NLS-1$
		attach(GlobalSettings.getInstance().getPackageName(), trace, logLevel);
		attach("com.lotus.sametime", trace, toolkitLogLevel);	//$NON-NLS-1$
		initializeTraffic(serverName, trafficFileSize, trafficFileCount, trafficEnabled);
	}

	/** Sets up the traces of a server application hosted in a servlet; sizes are in MB. */
	public void initializeServlet(final String serverName, final String logLevel, final int trafficFileSize,
			final int trafficFileCount, final boolean trafficEnabled) {
		attach(GlobalSettings.getInstance().getPackageName(),
				openTrace(serverName, "", SERVLET_TRACE_SIZE, SERVLET_TRACE_COUNT), logLevel);	//$NON-NLS-1$
		initializeTraffic(serverName, trafficFileSize, trafficFileCount, trafficEnabled);
	}

	private void initializeTraffic(final String serverName, final int size, final int count, final boolean enabled) {
		final STMessageLogger messages = STMessageLogger.getInstance();
		if (enabled) {
			final Handler handler = openTrace(serverName, "_traffic", size, count);	//$NON-NLS-1$
			if (handler != null) {
				messages.getTrafficLogger().addHandler(handler);
			}
		}
		messages.setEnabled(enabled);
	}

	private static void attach(final String loggerName, final Handler handler, final String level) {
		final Logger logger = Logger.getLogger(loggerName);
		logger.setLevel(parseLevel(level));
		if (handler != null) {
			logger.addHandler(handler);
			logger.setUseParentHandlers(false);
		}
	}

	private static Level parseLevel(final String level) {
		try {
			return Level.parse(level.trim().toUpperCase(Locale.ENGLISH));
		} catch (RuntimeException e) {
			return Level.SEVERE;
		}
	}

	/** Opens Trace/<sa name><suffix>_<n>.txt under the work directory, or null when it can't be opened. */
	private static Handler openTrace(final String serverName, final String suffix, final int sizeMb, final int count) {
		final GlobalSettings settings = GlobalSettings.getInstance();
		final File dir = new File(settings.getWorkDir() + settings.getTraceDir());
		dir.mkdirs();
		final String name = settings.getSaName().length() > 0 ? settings.getSaName() : serverName;
		try {
			final FileHandler handler = new FileHandler(new File(dir, name + suffix + "_%g.txt").getPath(),	//$NON-NLS-1$
					Math.max(sizeMb, 1) * MB, Math.max(count, 1), true);
			handler.setLevel(Level.ALL);
			handler.setFormatter(new LineFormatter());
			return handler;
		} catch (IOException e) {
			System.err.println("GeneralServerSettings: cannot open trace in " + dir + ": " + e);	//$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	/** One line per record: time, level, class.method and message, then any stack trace. */
	private static final class LineFormatter extends Formatter {
		@Override
		public String format(final LogRecord record) {
			final StringBuilder line = new StringBuilder();
			line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(record.getMillis())));	//$NON-NLS-1$
			line.append(' ').append(record.getLevel().getName()).append(' ');
			if (record.getSourceClassName() != null) {
				line.append(record.getSourceClassName()).append('.').append(record.getSourceMethodName()).append(": ");	//$NON-NLS-1$
			}
			line.append(formatMessage(record)).append(System.lineSeparator());
			if (record.getThrown() != null) {
				final java.io.StringWriter stack = new java.io.StringWriter();
				record.getThrown().printStackTrace(new java.io.PrintWriter(stack));
				line.append(stack);
			}
			return line.toString();
		}
	}
}
