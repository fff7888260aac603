/*
 * Stand-in for the Domino Java API's session (lotus.domino): a local session whose data directory
 * is the work directory. Its notes.ini (KEY=VALUE lines) names the address books in NAMES=
 * (comma-separated, ".nsf" added to a name without extension; names.nsf when not set).
 */
package lotus.domino;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

public class Session extends Base {

	private final File _dataDir;

	Session(final File dataDir) {
		_dataDir = dataDir;
	}

	/** The address books named in notes.ini, not yet opened. */
	public Vector getAddressBooks() throws NotesException {
		String names = "names.nsf";	//$NON-NLS-1$
		final File ini = new File(_dataDir, "notes.ini");	//$NON-NLS-1$
		if (ini.isFile()) {
			try {
				for (final String line : Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8)) {
					final int eq = line.indexOf('=');
					if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase("NAMES")) {	//$NON-NLS-1$
						names = line.substring(eq + 1);
					}
				}
			} catch (IOException e) {
				throw new NotesException(ERR_BAD_FILE, "Cannot read " + ini + ": " + e);	//$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		final Vector books = new Vector();
		for (String name : names.split(",")) {	//$NON-NLS-1$
			name = name.trim();
			if (name.length() > 0) {
				books.add(new Database(_dataDir, name.indexOf('.') < 0 ? name + ".nsf" : name));	//$NON-NLS-1$
			}
		}
		return books;
	}

	/** The database at the path (relative to the data directory unless absolute), opened when its file exists. */
	public Database getDatabase(final String server, final String path) throws NotesException {
		final Database db = new Database(_dataDir, path);
		if (db.exists()) {
			db.open();
		}
		return db;
	}

	public DxlExporter createDxlExporter() throws NotesException {
		return new DxlExporter();
	}
}
