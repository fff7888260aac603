/*
 * Stand-in for the Domino Java API's thread initialisation (lotus.domino): the stand-in's sessions
 * need no per-thread set-up, so sinitThread() and stermThread() have nothing to do.
 */
package lotus.domino;

public class NotesThread extends Thread {

	public static void sinitThread() {
	}

	public static void stermThread() {
	}
}
