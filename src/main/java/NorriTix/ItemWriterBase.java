package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Writes the items of a run somewhere: open once with the context, then each item.
 */
public abstract class ItemWriterBase {
	public abstract void open(RSBContext context) throws RSBException;

	public abstract void writeItem(RSBItem item) throws RSBException;

	/**
	 * True while nothing was written.
	 */
	public abstract boolean isEmpty();
}
