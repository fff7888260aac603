/*
 * Stand-in for the community toolkit's configuration attribute holding a string value.
 */
package com.lotus.sametime.configuration;

public class ConfigAttributeString extends ConfigAttribute {

	private final String _value;

	public ConfigAttributeString(final String groupPath, final String objectName, final String name, final String value) {
		super(groupPath, objectName, name);
		_value = value;
	}

	@Override
	public Object getValue() {
		return _value;
	}
}
