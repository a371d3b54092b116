/*
 * Gathers metadata pushed as items from an RSB script. Each fired item is sorted by its info:type
 * attribute into the column list, the parameter list or the summary strings. findColumn then
 * searches the collected columns by name. The collections grow across calls and are never cleared
 * here.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBException;
import rssbus.RSBItem;

class MetadataCallback implements RSBCallback
{
	public Vector<ColumnInfo2> columns;
	public Vector parameters;

	// Binding info
	public String title;
	public String connection;
	public String description;
	public String properties;
	public String methods;

	public MetadataCallback()
	{
		columns = new Vector<ColumnInfo2>();
		parameters = new Vector();

		title = "";
		connection = "";
		description = "";
		properties = "";
		methods = "";
	}

	/**
	 * The item must be an ItemImpl or the cast throws. Items with no info:type become simple
	 * columns. summary (any case) overwrites the five binding strings, so the last summary wins.
	 * data (exact case) becomes a full column, input or output (any case) becomes a parameter, and
	 * any other type is ignored.
	 */
	@Override
	public void fireItem(RSBItem item) throws RSBException
	{
		// If the item is a columninfo item then add a columninfo object
		ItemImpl ii = (ItemImpl)item;
		AttributeSet as = ii.getAttributes();
		if (as.getValues("info:type", false) == null)
		{
			ColumnInfo2 ci = new ColumnInfo2();
			ci.name = StringUtils.normalizeName(as.getValue("name", false, 1));
			ci.dataType = as.getValue("datatype", false, 1);
			ci.description = as.getValue("description", false, 1);
			ci.isKey = as.getValue("iskey", false, 1);
			columns.add(ci);
		}
		else if (StringUtils.equalsIgnoreCase(as.getValue("info:type", false, 1), "summary"))
		{
			// Binding information come in as an informational field
			title = as.getValue("info:title", false, 1);
			connection = as.getValue("info:connection", false, 1);
			description = as.getValue("info:description", false, 1);
			properties = as.getValue("info:properties", false, 1);
			methods = as.getValue("info:methods", false, 1);
		}
		else if (as.getValue("info:type", false, 1).equals("data"))
		{
			ColumnInfo2 ci = new ColumnInfo2();
			ci.name = StringUtils.normalizeName(as.getValue("info:name", false, 1));
			ci.alias = as.getValue("info:alias", false, 1);
			ci.dataType = as.getValue("info:datatype", false, 1);
			ci.columnSize = as.getValue("info:columnsize", false, 1);
			ci.description = as.getValue("info:description", false, 1);
			ci.isKey = as.getValue("info:iskey", false, 1);
			ci.value = as.getValue("info:value", false, 1);
			ci.isReadOnly = as.getValue("info:isreadonly", false, 1);
			ci.isNullable = as.getValue("info:isnullable", false, 1);
			ci.relationships = as.getValue("info:relationships", false, 1);
			columns.add(ci);
		}
		else if (StringUtils.equalsIgnoreCase(as.getValue("info:type", false, 1), "input") || StringUtils.equalsIgnoreCase(as.getValue("info:type", false, 1), "output"))
		{
			// A parameter without info:name is dropped. Otherwise a missing description or type
			// becomes empty and a missing required becomes false, while pi.type keeps the actual
			// input or output value.
			FieldSet pi = new FieldSet();
			pi.name = as.getValue("info:name", false, 1);
			pi.description = as.getValue("info:description", false, 1);
			pi.required = as.getValue("info:required", false, 1);
			pi.type = as.getValue("info:type", false, 1);
			pi.defaultValue = as.getValue("info:default", false, 1);

			// Fill in any missing
			if (pi.name == null)
				return;
			if (pi.description == null)
				pi.description = "";
			if (pi.required == null)
				pi.required = "false";
			if (pi.type == null)
				pi.type = "";
			if (pi.description == null)
				pi.description = "";
			parameters.add(pi);
		}
	}

	/**
	 * Returns the first column in insertion order whose name equals columnName, also ignoring case
	 * when caseInsensitive is set. A null or empty columnName ends the loop at once and gives
	 * null.
	 */
	public ColumnInfo2 findColumn(String columnName, boolean caseInsensitive)
	{
		for (int i = 0; !StringUtils.isNullOrEmpty(columnName) && i < columns.size(); i++)
		{
			ColumnInfo2 ci = columns.get(i);
			if ((caseInsensitive && StringUtils.equalsIgnoreCase(columnName, ci.name)) || columnName.equals(ci.name))
				return ci;
		}
		return null;
	}
}
