/*
 * Stand-in for the community toolkit's configuration component (component name
 * "com.lotus.sametime.configuration.ConfigComp"), whose API is the ConfigService. It works over the
 * community component's link to the community server stand-in: after login its listeners get
 * onServiceAvailable; subscribe asks the server for the attributes under the paths, which arrive
 * (and later, when the server's configuration file changes) as one onConfigChanged each.
 */
package com.lotus.sametime.configuration;

import com.lotus.sametime.community.STBase;
import com.lotus.sametime.core.comparch.STSession;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigComp implements ConfigService {

	private final STBase _link;
	private final List<ConfigServiceListener> _listeners = new CopyOnWriteArrayList<ConfigServiceListener>();
	private volatile boolean _available = false;

	public ConfigComp(final STSession session) {
		session.loadComponents(new String[] {STBase.COMP_NAME});
		_link = (STBase) session.getCompApi(STBase.COMP_NAME);
		_link.addFrameHandler("LOGGEDIN", frame -> {	//$NON-NLS-1$
			_available = true;
			for (final ConfigServiceListener listener : _listeners) {
				listener.onServiceAvailable(new ConfigServiceEvent(this));
			}
		});
		_link.addFrameHandler("LOGGEDOUT", frame -> {	//$NON-NLS-1$
			_available = false;
			for (final ConfigServiceListener listener : _listeners) {
				listener.onServiceUnavailable(new ConfigServiceEvent(this));
			}
		});
		_link.addFrameHandler("CONFIG", this::configReceived);	//$NON-NLS-1$
	}

	public void addConfigServiceListener(final ConfigServiceListener listener) {
		_listeners.add(listener);
		if (_available) {
			listener.onServiceAvailable(new ConfigServiceEvent(this));
		}
	}

	public void removeConfigServiceListener(final ConfigServiceListener listener) {
		_listeners.remove(listener);
	}

	public void subscribe(final String[] paths) {
		_link.send("SUBSCRIBE", (Object[]) paths);	//$NON-NLS-1$
	}

	public void unsubscribe(final String[] paths) {
		_link.send("UNSUBSCRIBE", (Object[]) paths);	//$NON-NLS-1$
	}

	/** CONFIG frames hold five fields an attribute: kind (string, integer, boolean), group, object, name, value. */
	private void configReceived(final Object[] frame) {
		final ArrayList<ConfigAttribute> added = new ArrayList<ConfigAttribute>();
		for (int i = 1; i + 4 < frame.length; i += 5) {
			final String kind = (String) frame[i];
			final String group = (String) frame[i + 1];
			final String object = (String) frame[i + 2];
			final String name = (String) frame[i + 3];
			final String value = (String) frame[i + 4];
			if ("integer".equals(kind)) {	//$NON-NLS-1$
				added.add(new ConfigAttributeInteger(group, object, name, Integer.valueOf(value.trim())));
			} else if ("boolean".equals(kind)) {	//$NON-NLS-1$
				added.add(new ConfigAttributeBoolean(group, object, name, Boolean.valueOf(value.trim())));
			} else {
				added.add(new ConfigAttributeString(group, object, name, value));
			}
		}
		for (final ConfigServiceListener listener : _listeners) {
			listener.onConfigChanged(new ConfigChangeEvent(this, added));
		}
	}
}
