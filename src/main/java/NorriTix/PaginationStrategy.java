package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * How a read of an HTTP API pages: init with the context, onItem and afterItem for each row read,
 * and while hasMorePages, prepareNextPage sets up the request of the next page.
 */
public abstract class PaginationStrategy {
	public abstract void init(RSBContext context) throws RSBException;

	public abstract void onItem(RSBItem item) throws RSBException;

	public abstract void afterItem(RSBItem item) throws RSBException;

	public abstract void prepareNextPage(RSBContext context) throws RSBException;

	public abstract boolean hasMorePages();
}
