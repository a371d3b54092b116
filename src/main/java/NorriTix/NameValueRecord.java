/*
 * Holds a named set of key/value strings in two parallel vectors that only add fills. The index
 * acts as a cursor for currentKey and currentValue. Name, URL, type name, language and data type
 * are set at construction and have no setters.
 */
package NorriTix;

import java.util.Vector;

public class NameValueRecord extends RecordBase
{
	private String url;
	private String dataType;
	private String name;
	private String typeName;
	private String language;
	private int index;

	private Vector keys = new Vector();
	private Vector values = new Vector();

	public NameValueRecord()
	{
	}

	public NameValueRecord(String name, String url, String dataType, String typeName, String language)
	{
		this.name = name;
		this.url = url;
		this.dataType = dataType;
		this.typeName = typeName;
		index = 0;
		// A null or empty data type falls back to the XML Schema string type URI.
		if (StringUtils.isNullOrEmpty(this.dataType))
			this.dataType = "http://www.w3.org/2001/XMLSchema#string";
		this.language = language;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public String getLanguage()
	{
		return language;
	}

	public int size()
	{
		return keys.size();
	}

	/**
	 * Get the current index
	 */
	public int getIndex()
	{
		return index;
	}

	/**
	 * Set the current index
	 */
	public void setIndex(int value)
	{
		index = value;
	}

	/**
	 * Get current key value
	 */
	public String currentKey()
	{
		// There is no bounds check here: Vector.elementAt throws when index is negative or not
		// below size().
		return (String)keys.elementAt(index);
	}

	/**
	 * Get current variable value
	 */
	public String currentValue()
	{
		return (String)values.elementAt(index);
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}

	public String getDataType()
	{
		return dataType;
	}

	@Override
	public Object clone()
	{
		// The vectors are copied, so calling add on the clone leaves the original's size
		// unchanged, while the strings inside are shared.
		NameValueRecord nvr = new NameValueRecord();
		nvr.url = url;
		nvr.dataType = dataType;
		nvr.name = name;
		nvr.typeName = typeName;
		nvr.values = (Vector)values.clone();
		nvr.keys = (Vector)keys.clone();
		nvr.index = index;
		nvr.language = language;
		return nvr;
	}

	public void add(String key, String value)
	{
		keys.add(key);
		values.add(value);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
