/*
 * Stand-in for the community toolkit's configuration attribute: one named value of a configuration
 * object (such as one LDAP directory) in a group path such as \SametimeCommunity\UserInfoService.
 */
package com.lotus.sametime.configuration;

public abstract class ConfigAttribute {

	private final String _groupPath;
	private final String _objectName;
	private final String _name;

	protected ConfigAttribute(final String groupPath, final String objectName, final String name) {
		_groupPath = groupPath;
		_objectName = objectName;
		_name = name;
	}

	public String getGroupPath() {
		return _groupPath;
	}

	public String getObjectName() {
		return _objectName;
	}

	public String getName() {
		return _name;
	}

	public abstract Object getValue();

	@Override
	public String toString() {
		return _groupPath + " " + _objectName + " " + _name + "=" + getValue();	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
