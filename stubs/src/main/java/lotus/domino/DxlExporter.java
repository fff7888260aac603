/*
 * Stand-in for the Domino Java API's DXL exporter (lotus.domino): writes a stand-in document as
 * DXL, text items as <text>/<textlist>, pictures as <picture><gif|jpeg>, attached files as an
 * <attachmentref> in their item plus a $FILE item whose <file><filedata> holds the bytes (Base64).
 */
package lotus.domino;

import java.util.Base64;
import java.util.Vector;

public class DxlExporter extends Base {

	private Vector _itemNames = null;

	DxlExporter() {
	}

	/** No effect: the stand-in's pictures are GIF or JPEG already, never Notes bitmaps. */
	public void setConvertNotesBitmapsToGIF(final boolean convert) throws NotesException {
	}

	/** No effect: the stand-in writes no DOCTYPE. */
	public void setOutputDOCTYPE(final boolean output) throws NotesException {
	}

	/** Only items of these names (case ignored) are exported; null exports all. */
	public void setRestrictToItemNames(final Vector names) throws NotesException {
		_itemNames = names == null ? null : new Vector(names);
	}

	public String exportDxl(final Document doc) throws NotesException {
		final StringBuilder dxl = new StringBuilder("<?xml version='1.0' encoding='utf-8'?>\n");	//$NON-NLS-1$
		dxl.append("<document>\n");	//$NON-NLS-1$
		for (final Document.Item item : doc.getItems()) {
			if (!isExported(item.name)) {
				continue;
			}
			dxl.append("<item name='").append(escape(item.name)).append("'>");	//$NON-NLS-1$ //$NON-NLS-2$
			if (item.kind == Document.Item.TEXT) {
				dxl.append(item.values.size() == 1 ? "" : "<textlist>");	//$NON-NLS-1$ //$NON-NLS-2$
				for (final String value : item.values) {
					dxl.append("<text>").append(escape(value)).append("</text>");	//$NON-NLS-1$ //$NON-NLS-2$
				}
				dxl.append(item.values.size() == 1 ? "" : "</textlist>");	//$NON-NLS-1$ //$NON-NLS-2$
			} else if (item.kind == Document.Item.PICTURE) {
				dxl.append("<richtext><par><picture><").append(item.format).append(">\n")	//$NON-NLS-1$ //$NON-NLS-2$
					.append(encode(item.data)).append("\n</").append(item.format).append("></picture></par></richtext>");	//$NON-NLS-1$ //$NON-NLS-2$
			} else {
				final String name = escape(item.fileName);
				dxl.append("<richtext><par><attachmentref name='").append(name).append("' displayname='")	//$NON-NLS-1$ //$NON-NLS-2$
					.append(name).append("'/></par></richtext>");	//$NON-NLS-1$
			}
			dxl.append("</item>\n");	//$NON-NLS-1$
		}
		// Each attached file of the document is an item named $FILE.
		for (final Document.Item item : doc.getItems()) {
			if (item.kind == Document.Item.ATTACHMENT && isExported("$FILE")) {	//$NON-NLS-1$
				dxl.append("<item name='$FILE'><object><file name='").append(escape(item.fileName)).append("'><filedata>\n")	//$NON-NLS-1$ //$NON-NLS-2$
					.append(encode(item.data)).append("\n</filedata></file></object></item>\n");	//$NON-NLS-1$
			}
		}
		return dxl.append("</document>\n").toString();	//$NON-NLS-1$
	}

	private boolean isExported(final String name) {
		if (_itemNames == null) {
			return true;
		}
		for (final Object allowed : _itemNames) {
			if (name.equalsIgnoreCase(String.valueOf(allowed))) {
				return true;
			}
		}
		return false;
	}

	private static String encode(final byte[] data) {
		return Base64.getMimeEncoder().encodeToString(data);
	}

	private static String escape(final String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
