/*
 * Stand-in for the community toolkit's debug output: once setOutputStream has given it a stream,
 * debug output is on and println/printException write their lines (with the level) there.
 */
package com.lotus.sametime.core.util;

import java.io.PrintStream;

public final class Debug {

	private static PrintStream s_out;

	private Debug() {
	}

	public static synchronized void setOutputStream(final PrintStream out) {
		s_out = out;
	}

	public static synchronized boolean isDebug() {
		return s_out != null;
	}

	public static synchronized void println(final int level, final String msg) {
		if (s_out != null) {
			s_out.println("[" + level + "] " + msg);	//$NON-NLS-1$ //$NON-NLS-2$
			s_out.flush();
		}
	}

	public static synchronized void printException(final int level, final String msg, final Throwable t) {
		if (s_out != null) {
			s_out.println("[" + level + "] " + msg + " " + t);	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			t.printStackTrace(s_out);
			s_out.flush();
		}
	}
}
