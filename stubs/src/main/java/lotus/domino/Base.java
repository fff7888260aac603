/*
 * Stand-in for the Domino Java API (lotus.domino): what every object of the stand-in shares, the
 * recycle() that frees it; a recycled object refuses further use with a NotesException.
 */
package lotus.domino;

public abstract class Base {

	static final int ERR_RECYCLED = 4376;
	static final int ERR_NO_THREAD = 4271;
	static final int ERR_NO_FILE = 4063;
	static final int ERR_BAD_FILE = 4005;

	private boolean _recycled = false;

	public void recycle() throws NotesException {
		_recycled = true;
	}

	/** Throws when this object was recycled. */
	void check() throws NotesException {
		if (_recycled) {
			throw new NotesException(ERR_RECYCLED, "Object has been removed or recycled");	//$NON-NLS-1$
		}
	}
}
