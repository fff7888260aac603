/*
 * Stand-in for the server utilities' LDAP search filter generator: a filter template in which every
 * "%s" is replaced by the user id, escaped per RFC 4515 so it is read as a value only.
 */
package com.ibm.sametime.stjavautils.ldap;

public class LdapFilter {

	private static final String PLACE_HOLDER = "%s";	//$NON-NLS-1$

	private final String _template;

	LdapFilter(final String template) {
		_template = template;
	}

	/**
	 * @return the filter for the user id, e.g. "(uid=%s)" and "a*(b)" give "(uid=a\2a\28b\29)"
	 */
	public String build(final String uid) {
		final StringBuilder value = new StringBuilder();
		for (int i = 0; i < uid.length(); i++) {
			final char c = uid.charAt(i);
			switch (c) {
			case '\\':
			case '*':
			case '(':
			case ')':
			case '\0':
				value.append('\\').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 0xF, 16));
				break;
			default:
				value.append(c);
			}
		}
		return _template.replace(PLACE_HOLDER, value);
	}

	/** @return the configured template */
	@Override
	public String toString() {
		return _template;
	}
}
