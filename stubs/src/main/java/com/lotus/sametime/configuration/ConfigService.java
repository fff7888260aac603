/*
 * Stand-in for the community toolkit's configuration service API (component ConfigComp): subscribe
 * to group paths of the community configuration and get its attributes in onConfigChanged.
 */
package com.lotus.sametime.configuration;

public interface ConfigService {

	void addConfigServiceListener(ConfigServiceListener listener);

	void removeConfigServiceListener(ConfigServiceListener listener);

	/** Asks for the attributes under the paths (and their later changes). */
	void subscribe(String[] paths);

	void unsubscribe(String[] paths);
}
