/*
 * Declares the output operations a record writer implements: block and block-flag writes from byte
 * buffers, column entries, rows, fields and raw text, addressed by element names and indexes.
 */
package NorriTix;

public interface DataWriter
{
	public void writeBlock(byte buffer[], String blockElement, String blockType, String recordElement, int recordNo, int nullFlagCount);
	public void writeBlockFlag(byte buffer[], String blockElement, String blockType, String itemElement, boolean isNull);
	public void writeEntry(int index, String colName);
	public void writeRow(String method, int recordNo, String rowBeginElement, int nullFlagCount);
	public void writeField(int index, String fieldName, String fieldValue);
	public void writeText(String value);
}
