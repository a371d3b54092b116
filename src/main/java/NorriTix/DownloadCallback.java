package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The operation a ResultFormatter reads an answer for: it clears the output before each entry
 * is written to it, and receives the entries read.
 */
public interface DownloadCallback {
  void setItems(ArrayList<RSBItem> items);

  void clearOutputAttrs(RSBContext context) throws RSBException;
}
