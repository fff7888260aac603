/*
 * Stand-in for the community toolkit's configuration attribute holding a boolean value.
 */
package com.lotus.sametime.configuration;

public class ConfigAttributeBoolean extends ConfigAttribute {

	private final Boolean _value;

	public ConfigAttributeBoolean(final String groupPath, final String objectName, final String name, final Boolean value) {
		super(groupPath, objectName, name);
		_value = value;
	}

	@Override
	public Object getValue() {
		return _value;
	}
}
