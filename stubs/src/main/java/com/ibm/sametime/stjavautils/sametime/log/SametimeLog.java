/*
 * Stand-in for the server utilities' daily log: appends one dated line per call to the log
 * file of the day in the trace folder of the work directory.
 */
package com.ibm.sametime.stjavautils.sametime.log;

import com.ibm.sametime.stjavautils.utils.GlobalSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each call picks the file by today's date and reopens it for appending, so lines written after
 * midnight go to the next day's file.
 */
public class SametimeLog {

	private static final SametimeLog s_instance = new SametimeLog();

	public static SametimeLog getInstance() {
		return s_instance;
	}

	public synchronized void writeToStLog(final String msg) {
		final GlobalSettings settings = GlobalSettings.getInstance();
		final File dir = new File(settings.getWorkDir() + settings.getTraceDir());
		dir.mkdirs();
		final Date now = new Date();
		final File file = new File(dir, "Sametime_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");	//$NON-NLS-1$ //$NON-NLS-2$
		try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
			out.println("I " + settings.getSaName() + "\t"	//$NON-NLS-1$ //$NON-NLS-2$
					+ new SimpleDateFormat("dd/MMM/yy, HH:mm:ss", Locale.US).format(now) + " " + msg);	//$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			System.err.println("SametimeLog: cannot write " + file + ": " + e);	//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
