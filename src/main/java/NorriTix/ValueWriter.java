/*
 * Declares write callbacks for an int with a string, and for a long with a count.
 */
package NorriTix;

public interface ValueWriter {
	void write(int i, String s);
	void writeLong(long i, int count);
}
