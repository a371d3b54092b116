package NorriTix;

import java.io.InputStream;

import rssbus.RSBItem;

/**
 * Opens the stream of a column's value for an item: the data a column of the connection's rows
 * reads from.
 */
public interface StreamSource {
  InputStream open(ConnectionProperties connection, ColumnInfo column, RSBItem item) throws Exception;
}
