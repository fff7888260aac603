/*
 * Stand-in for the server utilities' logging context: the kinds of object a log line can be about.
 */
package com.ibm.sametime.stjavautils.stlogger;

/**
 * Declares just two kinds.
 */
public class STContext {

	public enum LoggedObjectType {
		BIZCARD_REQUESTOR_ID,
		BIZCARD_REQUESTOR_LOGIN_ID
	}
}
