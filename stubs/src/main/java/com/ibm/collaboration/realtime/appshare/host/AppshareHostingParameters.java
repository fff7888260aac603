/*
 * Stand-in for the screen-sharing host framework's AppshareHostingParameters: the settings of a
 * hosting session, handed to the capturer.
 */
package com.ibm.collaboration.realtime.appshare.host;

import java.util.Properties;

/**
 * Parameters of a screen-sharing session.
 */
public class AppshareHostingParameters {

	private final Properties appshareParameters;

	public AppshareHostingParameters(Properties appshareParameters) {
		this.appshareParameters = appshareParameters;
	}

	public Properties getAppshareParameters() {
		return appshareParameters;
	}
}
