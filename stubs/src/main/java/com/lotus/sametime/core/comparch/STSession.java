/*
 * Stand-in for the community toolkit's session: holds the components a client or server application
 * loads by name (a component's name is its class name; the class takes the session in its
 * constructor) and hands out their APIs through getCompApi.
 */
package com.lotus.sametime.core.comparch;

import java.util.LinkedHashMap;
import java.util.Map;

public class STSession {

	private final Map<String, Object> _components = new LinkedHashMap<String, Object>();

	/**
	 * The name argument is ignored here, so any number of sessions may share one name, while the
	 * toolkit's STSession constructor throws DuplicateObjectException for a name that another
	 * session already uses.
	 */
	public STSession(final String name) {
	}

	/** Loads each named component once; a name given again keeps the loaded one. */
	public synchronized void loadComponents(final String[] names) {
		for (final String name : names) {
			if (!_components.containsKey(name)) {
				try {
					_components.put(name, Class.forName(name).getConstructor(STSession.class).newInstance(this));
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException("no such component: " + name, e);	//$NON-NLS-1$
				}
			}
		}
	}

	/** The API of a loaded component, or null. */
	public synchronized Object getCompApi(final String name) {
		return _components.get(name);
	}
}
