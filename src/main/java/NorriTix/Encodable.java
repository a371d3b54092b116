/*
 * Contract for a named value that writes itself to a ValueHolder.
 */
package NorriTix;

public interface Encodable
{
	String getName();

	void write(ValueHolder valueHolder) throws Exception;
}
