/*
 * Stand-in for the Domino Java API's session factory (lotus.domino): a local session over the
 * stand-in's databases in the work directory.
 */
package lotus.domino;

import com.ibm.sametime.stjavautils.utils.GlobalSettings;

import java.io.File;

public class NotesFactory {

	/** A session on this thread, whose data directory is the work directory. */
	public static Session createSession() throws NotesException {
		return new Session(new File(GlobalSettings.getInstance().getWorkDir()));
	}
}
