/*
 * Callback that receives column definitions and field values, each identified by ordinal position.
 */
package NorriTix;

public interface RecordListener2 {
	public void onField(int ordinal, String data);

	public void onColumnDefinition(int ordinal, String name,
			String preferredTypeName, int type, int size, int precision,
			String nativeType, boolean isNullable);
}
