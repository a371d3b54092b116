/*
 * Collection of ProcedureColumnInfo that lets callers fetch a whole column definition, or any
 * single property, either by ordinal position or by name. Every lookup goes through getByOrdinal
 * or getByName of ItemCollection. Each getX pair differs only in which lookup it uses, so a failed
 * lookup surfaces as whatever those base methods throw.
 */
package NorriTix;

import rssbus.RSBException;

/**
 * Specializes the collection class to require and use only ProcedureColumnInfo's
 */
public 	class ItemList extends ItemCollection<ProcedureColumnInfo> {
	public ItemList(ProcedureColumnInfo[] cols) { super(cols); }

	public ItemList(ProcedureColumnInfo col) { super(col); }

	/**
	 * The no-argument list starts from a zero-length array, so it begins empty rather than null.
	 */
	public ItemList() { super(new ProcedureColumnInfo[0]); }				

	/**
	 * Get a column definition by ordinal position.
	 */
	public ProcedureColumnInfo getItem(int col) throws RSBException { return getByOrdinal(col); }

	/**
	 * Get a column definition by name or alias
	 */
	public ProcedureColumnInfo getItem(String col) throws RSBException { return getByName(col); }

	//
	// getX methods for access to single properties
	//

	// by ordinal or alias, return the corresponding value
	public String getName(int identifier) throws RSBException { return getByOrdinal(identifier).getName(); }
	/**
	 * Each property getter dereferences the found element directly; if a lookup returned null, the
	 * call would throw a NullPointerException.
	 */
	public String getName(String identifier) throws RSBException { return getByName(identifier).getName(); }
	public String getType(int identifier) throws RSBException { return getByOrdinal(identifier).getType(); }
	public String getType(String identifier) throws RSBException { return getByName(identifier).getType(); }
	public String getSize(int identifier) throws RSBException { return getByOrdinal(identifier).getSize(); }
	public String getSize(String identifier) throws RSBException { return getByName(identifier).getSize(); }
	public String getPrecision(int identifier) throws RSBException { return getByOrdinal(identifier).getPrecision(); }
	public String getPrecision(String identifier) throws RSBException { return getByName(identifier).getPrecision(); }
	public String getScale(int identifier) throws RSBException { return getByOrdinal(identifier).getScale(); }
	public String getScale(String identifier) throws RSBException { return getByName(identifier).getScale(); }
	public String getNullable(int identifier) throws RSBException { return getByOrdinal(identifier).getNullable(); }
	public String getNullable(String identifier) throws RSBException { return getByName(identifier).getNullable(); }
	public String getDefault(int identifier) throws RSBException { return getByOrdinal(identifier).getDefault(); }
	public String getDefault(String identifier) throws RSBException { return getByName(identifier).getDefault(); }
	public String getOrdinal(int identifier) throws RSBException { return getByOrdinal(identifier).getOrdinal(); }
	public String getOrdinal(String identifier) throws RSBException { return getByName(identifier).getOrdinal(); }
	public String getLabel(int identifier) throws RSBException { return getByOrdinal(identifier).getLabel(); }
	public String getLabel(String identifier) throws RSBException { return getByName(identifier).getLabel(); }
	public String getDescription(int identifier) throws RSBException { return getByOrdinal(identifier).getDescription(); }
	public String getDescription(String identifier) throws RSBException { return getByName(identifier).getDescription(); }
	/**
	 * getFlags returns an int, while every other property getter returns a String.
	 */
	public int getFlags(int identifier) throws RSBException { return getByOrdinal(identifier).getFlags(); }
	public int getFlags(String identifier) throws RSBException { return getByName(identifier).getFlags(); }
	
	/**
	 * Returns a new array sized to the current item count, so writing into it does not change the
	 * list.
	 */
	public ProcedureColumnInfo[] getItems() {
		return items.toArray(new ProcedureColumnInfo[items.size()]);
	}

	/**
	 * Every pair compares as equal, so a sort that uses this comparison imposes no order.
	 */
	public int compare(ProcedureColumnInfo a, ProcedureColumnInfo b) {
		return 0;
	}

	@Override
	protected String keyOf(ProcedureColumnInfo elem) {
		return null;
	}
}
