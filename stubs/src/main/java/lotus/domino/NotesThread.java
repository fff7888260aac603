/*
 * Stand-in for the Domino Java API's thread initialisation (lotus.domino): counts, per thread,
 * sinitThread() calls not yet ended by stermThread(); a session can be created only on a thread
 * that is initialised.
 */
package lotus.domino;

public class NotesThread extends Thread {

	private static final ThreadLocal<int[]> s_inits = ThreadLocal.withInitial(() -> new int[1]);

	public static void sinitThread() {
		s_inits.get()[0]++;
	}

	public static void stermThread() {
		final int[] count = s_inits.get();
		if (count[0] > 0) {
			count[0]--;
		}
	}

	static boolean isInitialized() {
		return s_inits.get()[0] > 0;
	}
}
