package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The operation a reader reads an answer for: it may clear the output before each entry is
 * written to it and read the entry once written, and receives the entries read. A ResultFormatter
 * whose handler it is hands it each row (handle); the events of the items as they are read come to
 * the other members. Each does nothing where the operation does not take it.
 */
public interface DownloadCallback extends ContextHandler {
  default void setItems(ArrayList<RSBItem> items) {
  }

  default void clearOutputAttrs(RSBContext context) throws RSBException {
  }

  default void resolveFileName(RSBContext context) throws RSBException {
  }

  @Override
  default void handle(RSBContext context) throws RSBException {
  }

  default void setMetaData(ArrayList<RSBItem> metaData) {
  }

  default void onItemStart(int num, String id) {
  }

  default void onExtension(String id, int num, String ext) {
  }

  default void onExtensionLength(int extLen, String ext) {
  }

  default void onItemEnd(int num) {
  }

  default void onTitle(int num, String title) {
  }

  default void onValue(String id, String val) {
  }

  default void onAttribute(int num, String attr, String value) {
  }

  default void onDistinct(String id, boolean[] distinct) {
  }

  default void onColumn(String id, String val, String ext, String extType, String units, boolean inc) {
  }

  default void onContent(byte[] buff, String encoding, String contenttype, String val, boolean[] distinct) {
  }

  default void onText(String data) {
  }

  default void onCount(int num) {
  }

  default void onIndexedAttribute(String attr, int num, String value) {
  }
}
