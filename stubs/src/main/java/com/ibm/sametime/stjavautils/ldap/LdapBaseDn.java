/*
 * Stand-in for the server utilities' LDAP base DN generator: gives the configured search base for a
 * user id ("" is the directory root).
 */
package com.ibm.sametime.stjavautils.ldap;

public class LdapBaseDn {

	private final String _baseDn;

	LdapBaseDn(final String baseDn) {
		_baseDn = baseDn;
	}

	public String build(final String uid) {
		return _baseDn;
	}
}
