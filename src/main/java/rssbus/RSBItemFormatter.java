package rssbus;

/**
 * Formats a whole item, as [item.* | formatter] asks.
 */
public interface RSBItemFormatter {
  String formatItem(RSBItem item, String[] params) throws RSBException;
}
