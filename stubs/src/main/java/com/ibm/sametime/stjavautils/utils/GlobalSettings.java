/*
 * Stand-in for the server utilities' global settings: the work directory (always ending with a
 * separator, so callers append file names to it), the trace folder relative to it, and the names of
 * the application and its package.
 */
package com.ibm.sametime.stjavautils.utils;

import java.io.File;

/**
 * One shared instance read by the log and trace set-up; the package name picks the logger that
 * levels are set on.
 */
public class GlobalSettings {

	private static final GlobalSettings s_instance = new GlobalSettings();

	private String _workDir = "." + File.separator;	//$NON-NLS-1$
	private String _saName = "";	//$NON-NLS-1$
	private String _packageName = "com.ibm.sametime";	//$NON-NLS-1$

	public static GlobalSettings getInstance() {
		return s_instance;
	}

	public void setWorkDir(final String workDir) {
		_workDir = workDir.endsWith(File.separator) || workDir.endsWith("/") ? workDir : workDir + File.separator;	//$NON-NLS-1$
	}

	public String getWorkDir() {
		return _workDir;
	}

	/** The trace folder, relative to the work directory. */
	public String getTraceDir() {
		return "Trace";	//$NON-NLS-1$
	}

	public void setSaName(final String saName) {
		_saName = saName;
	}

	public String getSaName() {
		return _saName;
	}

	public void setPackageName(final String packageName) {
		_packageName = packageName;
	}

	public String getPackageName() {
		return _packageName;
	}
}
