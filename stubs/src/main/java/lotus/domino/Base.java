/*
 * Stand-in for the Domino Java API (lotus.domino): what every object of the stand-in shares, the
 * recycle() that the caller ends its use with (the stand-in holds nothing to free).
 */
package lotus.domino;

public abstract class Base {

	static final int ERR_NO_FILE = 4063;
	static final int ERR_BAD_FILE = 4005;

	public void recycle() throws NotesException {
	}
}
