package com.ibm.sametime.userinfo.userInfobbapi;

/**
 * DetailItem
 *
 *
 *  Description: This class is used to define the details attributes as shares between the
 *               servlet and the black-box
 *
 *
 */
public class DetailItem
{
	private String _id;
	private String _fieldName;

	private String _type;
	
	private String _textValue = null;
	private byte[] _binaryValue;
	private String _separator = " ";

	public DetailItem()
	{
	}
	
	/**
	 * Copies only id, name and type. Text value, binary value and separator are not carried over,
	 * so the copy starts with a null text value and a single space as separator.
	 */
	public DetailItem(DetailItem src)
	{
		_id = src.getId();
		_fieldName = src.getName();
		_type = src.getType();
	}

	/**
	 * Returns the id of the detail
	 * 
	 * @return id
	 */
	public String getId()
	{
		return _id;
	}

	/**
	 * Returns the name of the detail
	 * 
	 * @return name
	 */
	public String getName()
	{
		return _fieldName;
	}

	/**
	 * Returns the type of the detail
	 * 
	 * @return type
	 */
	public String getType()
	{
		return _type;
	}

	/**
	 * Returns the value of a detail in byte array
	 * 
	 * @return byte array
	 */
	public byte[] getBinaryValue()
	{
		// Hands out a copy so callers cannot change the stored bytes; a null value stays null.
		return (_binaryValue == null) ? null : _binaryValue.clone();
	}

	/**
	 * Returns the value of a detail in string 
	 * 
	 * @return text value
	 */
	public String getTextValue()
	{
		return _textValue;
	}

	/**
	 * Sets the id for the detail
	 * 
	 * @param id
	 */
	public void setId(String id)
	{
		this._id = id;
	}

	/**
	 * Set the name for the detail
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		this._fieldName = name;
	}

	/**
	 * Sets the type of that detail
	 * 
	 * @param type
	 */
	public void setType(String type)
	{
		this._type = type;
	}

	/**
	 * Sets the value of the detail as byte array
	 * 
	 * @param data
	 */
	public void setBinaryValue(byte[] data)
	{
		// Keeps its own copy of the array, so later changes to data do not reach this item; null
		// is stored as null.
		_binaryValue = (data == null) ? null : data.clone();
	}

	/**
	 * Sets the value of the detail as string
	 * 
	 * @param data
	 */
	public void setTextValue(String data)
	{
		_textValue = data;
	}


	public void setSeparator(String separator)
	{
		_separator = separator;
	}

	public String getSeparator()
	{
		return _separator;
	}
}
