/*
 * Stand-in for the community toolkit's user id: the id the community server gave a login, and the
 * login name, as the server stand-in (com.lotus.sametime.communityserver) hands them out.
 */
package com.lotus.sametime.core.types;

public class STId {

	private final String _id;
	private final String _name;

	public STId(final String id, final String name) {
		_id = id;
		_name = name;
	}

	public String getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	/** The id, as traces show it. */
	@Override
	public String toString() {
		return _id;
	}
}
