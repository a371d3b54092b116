package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Receives the rows a ResultFormatter reads, a page at a time.
 */
public interface RowHandler {
  void onStart(RSBContext context) throws RSBException;

  void onRows(ArrayList<RSBItem> rows) throws RSBException;
}
