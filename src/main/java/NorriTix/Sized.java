package NorriTix;

/**
 * Provides a size.
 */

public interface Sized
{

/**
* Returns the size.
*/
	public int getSize();
}
