/*
 * Stand-in for the community toolkit's configuration attribute holding an integer value.
 */
package com.lotus.sametime.configuration;

public class ConfigAttributeInteger extends ConfigAttribute {

	private final Integer _value;

	public ConfigAttributeInteger(final String groupPath, final String objectName, final String name, final Integer value) {
		super(groupPath, objectName, name);
		_value = value;
	}

	@Override
	public Object getValue() {
		return _value;
	}
}
