/*
 * Stand-in for the community toolkit's configuration change event: the attributes that were added
 * or changed under the subscribed paths.
 */
package com.lotus.sametime.configuration;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.EventObject;

public class ConfigChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ArrayList<ConfigAttribute> _added;

	public ConfigChangeEvent(final ConfigService source, final ArrayList<ConfigAttribute> added) {
		super(source);
		_added = added;
	}

	public AbstractList<ConfigAttribute> getAddedChanges() {
		return _added;
	}
}
