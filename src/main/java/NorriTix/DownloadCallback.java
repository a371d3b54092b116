package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The operation a ResultFormatter reads an answer for: it may clear the output before each entry
 * is written to it and read the entry once written, and receives the entries read.
 */
public interface DownloadCallback {
  void setItems(ArrayList<RSBItem> items);

  default void clearOutputAttrs(RSBContext context) throws RSBException {
  }

  default void resolveFileName(RSBContext context) throws RSBException {
  }
}
