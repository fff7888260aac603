/*
 * Stand-in for the Domino Java API's exception (lotus.domino, Notes/Domino itself can't be had):
 * an error of the stand-in's databases, with its public error number as callers read it.
 */
package lotus.domino;

public class NotesException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The error number. */
	public int id;

	public NotesException(final int id, final String text) {
		super(text);
		this.id = id;
	}
}
