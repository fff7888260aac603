/*
 * Stand-in for the server utilities' server information: the version, hotfix id and fix list that the
 * application reports.
 */
package com.ibm.sametime.stjavautils.server;

/**
 * getVersion joins the package version, the hotfix id and the bracketed fix list, skipping empty
 * parts.
 */
public class ServerInfo {

	private static final ServerInfo s_instance = new ServerInfo();

	private String _hotfixId = "";	//$NON-NLS-1$
	private String _sprList = "";	//$NON-NLS-1$

	public static ServerInfo getInstance() {
		return s_instance;
	}

	public void setHotfixId(final String hotfixId) {
		_hotfixId = hotfixId;
	}

	public void setSprList(final String sprList) {
		_sprList = sprList;
	}

	/** The implementation version of the package, with the hotfix id when one is set. */
	public String getVersion() {
		final String version = ServerInfo.class.getPackage().getImplementationVersion();
		return (version == null ? "" : version) + (_hotfixId.length() > 0 ? " " + _hotfixId : "")	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ (_sprList.length() > 0 ? " (" + _sprList + ")" : "");	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
