/*
 * Stand-in for the Domino Java API's database (lotus.domino): a text file of the stand-in's own
 * form, read when opened. One entry a line; blank lines and lines starting with '#' are skipped:
 *   view <name> <keyItem> [<keyItem>...]           a view, keyed by the values of those items
 *   document                                       starts a document; the lines below fill it
 *   text <item> [<value>]                          a text value; repeat the line for more values
 *   picture <item> gif|jpeg <base64|@file>         a picture embedded in a rich-text item
 *   attachment <item> <fileName> <base64|@file>    a file attached in a rich-text item ($FILE)
 * "@file" reads the bytes from that file, relative to the database's folder.
 */
package lotus.domino;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Database extends Base {

	private final String _path;
	private final File _file;
	private boolean _open = false;
	/** View name in lower case to its key items. */
	private final Map<String, String[]> _views = new HashMap<String, String[]>();
	private final List<List<Document.Item>> _notes = new ArrayList<List<Document.Item>>();

	Database(final File dataDir, final String path) {
		_path = path;
		final File file = new File(path);
		_file = file.isAbsolute() ? file : new File(dataDir, path);
	}

	boolean exists() {
		return _file.isFile();
	}

	public boolean open() throws NotesException {
		if (!_open) {
			if (!exists()) {
				throw new NotesException(ERR_NO_FILE, "File does not exist: " + _file);	//$NON-NLS-1$
			}
			load();
			_open = true;
		}
		return true;
	}

	public boolean isOpen() throws NotesException {
		return _open;
	}

	/** The view of that name (case ignored), or null when the database has none; opens the database. */
	public View getView(final String name) throws NotesException {
		open();
		final String[] keys = _views.get(name.toLowerCase(Locale.ENGLISH));
		return keys == null ? null : new View(this, keys);
	}

	public String getFileName() throws NotesException {
		return _file.getName();
	}

	public String getFilePath() throws NotesException {
		return _path;
	}

	List<List<Document.Item>> getNotes() {
		return _notes;
	}

	private void load() throws NotesException {
		final List<String> lines;
		try {
			lines = Files.readAllLines(_file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new NotesException(ERR_BAD_FILE, "Cannot read " + _file + ": " + e);	//$NON-NLS-1$ //$NON-NLS-2$
		}
		List<Document.Item> note = null;
		for (int n = 0; n < lines.size(); n++) {
			final String line = lines.get(n).trim();
			if (line.length() == 0 || line.startsWith("#")) {	//$NON-NLS-1$
				continue;
			}
			final String[] w = line.split("\\s+", 2);	//$NON-NLS-1$
			final String[] args = w.length > 1 ? w[1].split("\\s+", 3) : new String[0];	//$NON-NLS-1$
			if (w[0].equals("view") && args.length >= 2) {	//$NON-NLS-1$
				final String[] all = w[1].split("\\s+");	//$NON-NLS-1$
				final String[] keys = new String[all.length - 1];
				System.arraycopy(all, 1, keys, 0, keys.length);
				_views.put(all[0].toLowerCase(Locale.ENGLISH), keys);
			} else if (w[0].equals("document") && args.length == 0) {	//$NON-NLS-1$
				note = new ArrayList<Document.Item>();
				_notes.add(note);
			} else if (note != null && w[0].equals("text") && args.length >= 1) {	//$NON-NLS-1$
				final String[] nv = w[1].split("\\s+", 2);	//$NON-NLS-1$
				Document.Item item = Document.find(note, nv[0]);
				if (item == null || item.kind != Document.Item.TEXT) {
					item = new Document.Item(nv[0], Document.Item.TEXT);
					note.add(item);
				}
				item.values.add(nv.length > 1 ? nv[1] : "");	//$NON-NLS-1$
			} else if (note != null && w[0].equals("picture") && args.length == 3	//$NON-NLS-1$
					&& (args[1].equals("gif") || args[1].equals("jpeg"))) {	//$NON-NLS-1$ //$NON-NLS-2$
				final Document.Item item = new Document.Item(args[0], Document.Item.PICTURE);
				item.format = args[1];
				item.data = readData(args[2], n);
				note.add(item);
			} else if (note != null && w[0].equals("attachment") && args.length == 3) {	//$NON-NLS-1$
				final Document.Item item = new Document.Item(args[0], Document.Item.ATTACHMENT);
				item.fileName = args[1];
				item.data = readData(args[2], n);
				note.add(item);
			} else {
				throw new NotesException(ERR_BAD_FILE, _file + ":" + (n + 1) + ": cannot read line: " + line);	//$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	private byte[] readData(final String data, final int n) throws NotesException {
		try {
			if (data.startsWith("@")) {	//$NON-NLS-1$
				return Files.readAllBytes(new File(_file.getAbsoluteFile().getParentFile(), data.substring(1)).toPath());
			}
			return Base64.getMimeDecoder().decode(data);
		} catch (IOException | IllegalArgumentException e) {
			throw new NotesException(ERR_BAD_FILE, _file + ":" + (n + 1) + ": " + e);	//$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
