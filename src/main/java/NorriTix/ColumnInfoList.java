/*
 * Holds column metadata in insertion order and finds columns by name.
 */
package NorriTix;

import java.util.Vector;

public class ColumnInfoList
{
	private Vector<ColumnInfo>items;

	public ColumnInfoList()
	{
		items = new Vector<ColumnInfo>();
	}

	public ColumnInfoList add(ColumnInfo meta)
	{
		items.add(meta);
		return this;
	}

	public Vector<ColumnInfo> getItems()
	{
		return items;
	}

	public boolean contains(String colName)
	{
		// The input is normalized before comparing, but each column's remarks and alias are
		// compared as stored; on duplicates the earliest added column matches.
		String nmn = StringUtils.normalizeName(colName);
		for(ColumnInfo meta : items)
		{
			if(nmn.equals(meta.getRemarks()) || nmn.equals(meta.getAlias()))
				return true;
		}
		return false;
	}

	public ColumnInfo find(String name)
	{
		String nmn = StringUtils.normalizeName(name);
		for(ColumnInfo meta : items)
		{
			if(nmn.equals(meta.getRemarks()) || nmn.equals(meta.getAlias()))
				return meta;
		}
		// Returns null when no column matches.
		return null;
	}
}
