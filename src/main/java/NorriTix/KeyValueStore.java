/*
 * Abstract registry of tables and user accounts. Subclasses provide lookup and storage, and the
 * setters here update a found table or entry under one lock per instance. A name or key that the
 * lookup does not find is silently skipped.
 */
package NorriTix;

public abstract class KeyValueStore {
	/**
	 * This lock is private to the class, so it serializes only these four setters, not the
	 * abstract methods when they are called directly.
	 */
	private final Object lock = new Object();

	public abstract void registerTable(TableEntry table);

	public abstract String[] listNames() throws Exception;

	public abstract void removeEntry(String key) throws Exception;

	public abstract TableEntry findTable(String tableName);

	public abstract String[] listTableNames() throws Exception;

	public abstract void registerEntry(UserAccount entry);

	public abstract void clearEntry(String value);

	public abstract UserAccount getEntry(String key);

	public void setTableInt(String tableName, String sheetFullPath,
		int i) throws Exception
	{
		synchronized(this.lock)
		{
			// Lookup and update run inside the same lock, so another setter cannot run between
			// them.
			TableEntry table = this.findTable(tableName);
			if(null == table)
				return;
			table.setInt(sheetFullPath, i);
		}
	}

	public void setTableValue(String tableName, String sheetFullPath,
		MySqlPrivilege value) throws Exception
	{
		synchronized(this.lock)
		{
			TableEntry table = this.findTable(tableName);
			if(null == table)
				return;
			table.setValue(sheetFullPath, value);
		}
	}

	public void setEntryInt(String key, int value) throws Exception
	{
		synchronized(this.lock)
		{
			UserAccount entry = this.getEntry(key);
			if(null == entry)
				return;
			entry.setInt(value);
		}
	}

	public void setEntryValue(String key, MySqlPrivilege value)
	{
		synchronized(this.lock)
		{
			UserAccount entry = this.getEntry(key);
			if(null == entry)
				return;
			entry.setValue(value);
		}
	}
}
