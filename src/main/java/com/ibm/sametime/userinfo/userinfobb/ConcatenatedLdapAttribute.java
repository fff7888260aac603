/*
 * Builds one display value from several LDAP attributes listed in a single configuration string.
 * The constructor splits that string into an ordered list of item ids, callers then store each
 * item's value with setAttribInConcatItem, and getConcatItemFinalValue joins the stored values in
 * the original order with the display separator. Values must be set before the final value is
 * read.
 */
package com.ibm.sametime.userinfo.userinfobb;

import com.ibm.sametime.stjavautils.stlogger.STLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

/**
 * This class handles requests to 'concatenated LDAP attributes', i.e. LDAP
 * attributes which site admins concatenated using some deliminter
 */

public class ConcatenatedLdapAttribute
{
	private String[] _itemsList;
	private String _displaySeparator;
	private Map _attributesValues;

	private static final STLogger s_logger = STLogger.getNewInstance(ConcatenatedLdapAttribute.class);

	public ConcatenatedLdapAttribute(String concatenatedItem, String separator,	String displaySeparator)
	{
		try
		{
			// String.split treats the separator as a regular expression, so a separator such as
			// "|" or "." must be escaped in configuration, or the split gives other items than
			// intended.
			_itemsList = concatenatedItem.split(separator);
			_displaySeparator = displaySeparator;
			_attributesValues = new HashMap();
		}
		catch (PatternSyntaxException e)
		{
			s_logger.severe("ConcatenatedLdapAttribute", "exception in ctor ", e);
		}
	}

	public void setAttribInConcatItem(String itemId, String value)
	{
		if (s_logger.isInfoEnabled())
		{
			StringBuffer buf = new StringBuffer("ConcatenatedLdapAttribute: setAttribInConcatItem attrId = ");
			buf.append(itemId);
			buf.append(", attrValue = ");
			buf.append(value);
			s_logger.info("setAttribInConcatItem", buf.toString());
		}
		// Ids are lowercased with a fixed locale so that the lookup in getConcatItemFinalValue
		// matches regardless of case or the default JVM locale; setting the same id twice keeps
		// only the last value.
		_attributesValues.put(itemId.toLowerCase(Locale.ENGLISH), value);
	}

	public String getConcatItemFinalValue()
	{
		StringBuffer buffer = new StringBuffer();
		// Tracks whether any value has been appended yet, so a separator goes only between values:
		// with items [givenName, sn] and only sn set, the result is "Doe" with no leading
		// separator, and with both set and a separator " " it is "Jane Doe".
		boolean prevIndFound = false;
		// we have to compose this value by the right order:
		for (int index = 0; index < _itemsList.length; index++)
		{
			String idName = _itemsList[index];
			String value = (String) _attributesValues.get(idName.toLowerCase(Locale.ENGLISH));
			if (value != null)
			{
				if (index == 0)
				{
					prevIndFound = true;
					buffer.append(value);
				}
				else
				{
					if (prevIndFound)
						buffer.append(_displaySeparator);
					buffer.append(value);
					prevIndFound = true;
				}
			}
		}
		// Trimming removes whitespace at either end, coming from the values themselves or from a
		// blank display separator.
		return buffer.toString().trim();

	}
}
