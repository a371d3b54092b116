package NorriTix;

import java.util.Hashtable;

/**
 * Loads the columns of the tables of a connection that their scripts name for an attribute, into
 * a map from the table's name in lower case to the column names (SlicerColumnLoader).
 */
public abstract class ColumnMapLoader {
	protected ProviderConnection catalog;
	protected final Hashtable<String, String[]> columnMap = new Hashtable<String, String[]>();

	public abstract void loadSlicerColumns();
}
