/*
 * Abstract reader of a result's columns by index, offering the size, null checks, string or byte
 * values, column names and indexes, whether more remains, and closing.
 */
package NorriTix;

import rssbus.RSBException;

public abstract class ResultReader {
	public abstract int size() throws RSBException;

	public abstract boolean isNull(int columnIndex) throws RSBException;

	public abstract String getString(int columnIndex) throws RSBException;

	public abstract int readBytes(int columnIndex, byte[] buffer, int offset, int count) throws RSBException;

    public abstract void close() throws RSBException;

    public abstract boolean hasMore();

    public abstract String[] getColumnNames();

    public abstract int getColumnIndex(String name);
}
