/*
 * Stand-in for the server utilities' factory of configurable LDAP fields, written from its callers in
 * this program: it checks a configured search filter or base DN and hands back the generator that
 * builds it for a user id.
 */
package com.ibm.sametime.stjavautils.ldap;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

public class CustomizableFieldFactory {

	private static final CustomizableFieldFactory s_instance = new CustomizableFieldFactory();

	public static CustomizableFieldFactory instance() {
		return s_instance;
	}

	/**
	 * @return a generator for the filter template, or null when the text is not one balanced,
	 *         parenthesised filter such as "(&(objectclass=person)(uid=%s))"
	 */
	public LdapFilter getFilterGenerator(final String text) {
		if (text == null) {
			return null;
		}
		final String template = text.trim();
		if (!template.startsWith("(") || !template.endsWith(")")) {	//$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		int depth = 0;
		for (int i = 0; i < template.length(); i++) {
			final char c = template.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			}
			// the outer parentheses must close at the last character only
			if (depth < 0 || (depth == 0 && i < template.length() - 1)) {
				return null;
			}
		}
		return depth == 0 ? new LdapFilter(template) : null;
	}

	/**
	 * @return a generator for the base DN (empty or missing text is the root), or null when the text
	 *         is not a DN
	 */
	public LdapBaseDn getBaseDnGenerator(final String text) {
		final String baseDn = text == null ? "" : text.trim();	//$NON-NLS-1$
		try {
			new LdapName(baseDn);
		} catch (InvalidNameException e) {
			return null;
		}
		return new LdapBaseDn(baseDn);
	}
}
