/*
 * Stand-in for the Domino Java API's view (lotus.domino): a view of a stand-in database, keyed by
 * the values of the items its "view" line names.
 */
package lotus.domino;

import java.util.List;

public class View extends Base {

	private final Database _db;
	private final String[] _keyItems;

	View(final Database db, final String[] keyItems) {
		_db = db;
		_keyItems = keyItems;
	}

	/** The first document, in file order, having a key item value equal to the key (case ignored), or null. */
	public Document getDocumentByKey(final Object key) throws NotesException {
		final String k = String.valueOf(key);
		for (final List<Document.Item> note : _db.getNotes()) {
			for (final String keyItem : _keyItems) {
				final Document.Item item = Document.find(note, keyItem);
				if (item != null && item.kind == Document.Item.TEXT) {
					for (final String value : item.values) {
						if (value.equalsIgnoreCase(k)) {
							return new Document(note, this);
						}
					}
				}
			}
		}
		return null;
	}
}
