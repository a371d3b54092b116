package NorriTix;

import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBOperation;

/**
 * What runs the queries and operations an iterator reads: it parses a query's text and opens the
 * provider of the pages of a query or an operation run on a context with the parameters given
 * (null for none), paged as the strategy given says.
 */
public interface QueryProvider {
    QueryRequest parse(String query) throws Exception;

    PageProvider openOperation(RSBContext context, RSBOperation operation, Hashtable params, PaginationStrategy pages)
            throws Exception;

    PageProvider openQuery(RSBContext context, QueryRequest query, Hashtable params, PaginationStrategy pages)
            throws Exception;
}
