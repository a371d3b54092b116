package rssbus;

/**
 * Formats a whole item, as [item.* | formatter] asks.
 */
public interface RSBItemFormatter {
  String formatItem(RSBItem item, String[] params) throws RSBException;

  /**
   * The formatter's info block: its usage as title, description, inputs and output.
   */
  String info();
}
