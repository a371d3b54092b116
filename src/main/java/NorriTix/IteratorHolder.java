/*
 * Holds an RSBIterator and ends it on close; repeated close calls do nothing.
 */
package NorriTix;

import rssbus.RSBIterator;

public class IteratorHolder implements Releasable
{
	public RSBIterator iterator = null;

	@Override
	public void close() throws Exception
	{
		if (iterator != null)
		{
			iterator.end();
			iterator = null;
		}
	}
}
