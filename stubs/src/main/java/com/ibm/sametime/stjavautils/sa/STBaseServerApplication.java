/*
 * Stand-in for the server utilities' base of a server application. init() builds the toolkit session
 * with the community component and the components the application names; login() logs in, under the
 * application's name (GlobalSettings.getSaName), to the community server that sametime.ini names
 * (COMMUNITY_SERVER_HOST, loopback by default; COMMUNITY_SERVER_PORT, 1516 by default). On login the
 * application's service types are published and saLoggedIn runs; when the server can't be reached, or
 * the link is lost later, exit() runs, which ends the process. stopApplication() logs out for good.
 */
package com.ibm.sametime.stjavautils.sa;

import com.ibm.sametime.stjavautils.sametime.ini.SametimeIni;
import com.ibm.sametime.stjavautils.stlogger.STLogger;
import com.ibm.sametime.stjavautils.utils.GlobalSettings;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;

import java.io.IOException;

public abstract class STBaseServerApplication {

	public static final String SERVER_HOST = "COMMUNITY_SERVER_HOST";	//$NON-NLS-1$
	public static final String SERVER_PORT = "COMMUNITY_SERVER_PORT";	//$NON-NLS-1$

	private static final STLogger s_logger = STLogger.getNewInstance(STBaseServerApplication.class);

	/** The one application of this process. */
	protected static STBaseServerApplication s_serverApplication;

	private STSession _session;
	private volatile boolean _stopped = false;

	public void init() {
		_session = new STSession(GlobalSettings.getInstance().getSaName());
		_session.loadComponents(new String[] {STBase.COMP_NAME});
		_session.loadComponents(getAdditionalComponents());
		final STBase base = (STBase) _session.getCompApi(STBase.COMP_NAME);
		base.addFrameHandler("LOGGEDIN", frame -> {	//$NON-NLS-1$
			if (getServiceTypes().length > 0) {
				publishServices(getServiceTypes());
			}
			saLoggedIn(new STId((String) frame[1], (String) frame[2]));
		});
		base.addFrameHandler("LOGGEDOUT", frame -> {	//$NON-NLS-1$
			if (((Boolean) frame[1]).booleanValue() && !_stopped) {
				s_logger.severe("loggedOut", "the link to the community server is lost");	//$NON-NLS-1$ //$NON-NLS-2$
				exit();
			}
		});
	}

	public STSession getSession() {
		return _session;
	}

	public void login() {
		if (_stopped) {
			return;
		}
		final String host = SametimeIni.getInstance().getValue(SERVER_HOST, "127.0.0.1");	//$NON-NLS-1$
		final int port = SametimeIni.getInstance().getIntValue(SERVER_PORT, 1516);
		try {
			((STBase) _session.getCompApi(STBase.COMP_NAME)).login(host, port, GlobalSettings.getInstance().getSaName());
		} catch (IOException e) {
			s_logger.severe("login", "cannot reach the community server at " + host + ":" + port, e);	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			exit();
		}
	}

	/** Registers the service types with the server, so clients' channels of these types reach this application. */
	public void publishServices(final int[] serviceTypes) {
		((STBase) _session.getCompApi(STBase.COMP_NAME)).publish(serviceTypes);
	}

	/** Stops the application: it logs out and does not log in again. */
	public void stopApplication() {
		_stopped = true;
		s_logger.severe("stopApplication", "the application is stopped");	//$NON-NLS-1$ //$NON-NLS-2$
		if (_session != null) {
			((STBase) _session.getCompApi(STBase.COMP_NAME)).logout();
		}
	}

	/** Ends the process. */
	protected void exit() {
		s_logger.severe("exit", "exiting");	//$NON-NLS-1$ //$NON-NLS-2$
		System.exit(1);
	}

	protected void saLoggedIn(final STId loginId) {
	}

	/** Names of the toolkit components the application uses, besides the community component. */
	protected String[] getAdditionalComponents() {
		return new String[0];
	}

	/** Service types published at login. */
	protected int[] getServiceTypes() {
		return new int[0];
	}
}
