package rssbus;

/**
 * Formats the items of a feed: the first item with the parameters, then each further item, then
 * the end.
 */
public interface RSBFeedFormatter {
  String feedStart(RSBItem first, String[] params) throws RSBException;

  String formatItem(RSBItem item) throws RSBException;

  String feedEnd() throws RSBException;

  /**
   * The formatter's info block: its usage as title, description, inputs and output.
   */
  String info();
}
