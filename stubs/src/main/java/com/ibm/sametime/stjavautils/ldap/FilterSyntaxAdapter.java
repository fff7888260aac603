/*
 * Stand-in for the server utilities' adapter between LDAP names and JNDI's name syntax: a string name
 * given to a JNDI context is read as a composite name, where '/', '\' and quotes have a meaning of
 * their own. escapeDN quotes them so the whole DN reaches the server as one name.
 */
package com.ibm.sametime.stjavautils.ldap;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;

public class FilterSyntaxAdapter {

	private static final FilterSyntaxAdapter s_instance = new FilterSyntaxAdapter();

	public static FilterSyntaxAdapter instance() {
		return s_instance;
	}

	/**
	 * @return the DN as the string form of a composite name whose single component is the DN
	 */
	public String escapeDN(final String dn) {
		try {
			return new CompositeName().add(dn).toString();
		} catch (InvalidNameException e) {
			// not thrown for a composite name, which takes any component
			return dn;
		}
	}
}
