/*
 * Interface for a keyed MAC: set a key, feed data, read result.
 */
package NorriTix;

interface MacEngine {

	void reset();

	int update(byte[] data, int off, boolean lastBlock);

	byte[] getMac();

	void init(byte[] key);
}
