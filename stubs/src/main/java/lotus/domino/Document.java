/*
 * Stand-in for the Domino Java API's document (lotus.domino): a document of a stand-in database,
 * found through a view. Item names are matched with case ignored.
 */
package lotus.domino;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Document extends Base {

	/** An item: text values, an embedded picture, or an attached file. */
	static final class Item {
		static final int TEXT = 0;
		static final int PICTURE = 1;
		static final int ATTACHMENT = 2;

		final String name;
		final int kind;
		final List<String> values = new ArrayList<String>();
		String format;
		String fileName;
		byte[] data;

		Item(final String name, final int kind) {
			this.name = name;
			this.kind = kind;
		}
	}

	private final List<Item> _items;
	private final View _view;

	Document(final List<Item> items, final View view) {
		_items = items;
		_view = view;
	}

	static Item find(final List<Item> items, final String name) {
		for (final Item item : items) {
			if (item.name.equalsIgnoreCase(name)) {
				return item;
			}
		}
		return null;
	}

	List<Item> getItems() throws NotesException {
		return _items;
	}

	/** The text values of the item; empty when the document has no such text item. */
	public Vector getItemValue(final String name) throws NotesException {
		final Item item = find(_items, name);
		return item == null || item.kind != Item.TEXT ? new Vector() : new Vector(item.values);
	}

	/** The bytes of all item values: text in UTF-8, pictures and attachments as stored. */
	public int getSize() throws NotesException {
		int size = 0;
		for (final Item item : _items) {
			for (final String value : item.values) {
				size += value.getBytes(StandardCharsets.UTF_8).length;
			}
			size += item.data == null ? 0 : item.data.length;
		}
		return size;
	}

	public View getParentView() throws NotesException {
		return _view;
	}
}
