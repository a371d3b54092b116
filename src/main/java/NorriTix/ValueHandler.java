/*
 * Contract for handlers that take a string value, expose channels, and name, flag-check and
 * convert values per column.
 */
package NorriTix;

public interface ValueHandler
{
	public void setValue(String x);     
	
	public Channel[] getChannels();
	public String getName(ColumnInfo col);
	public boolean hasFlag(ColumnInfo col, int f);

	public Object convert(Object value, ColumnInfo col, int does_in_charge_of_joins);              
	
}
