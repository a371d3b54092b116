package NorriTix;

import rssbus.RSBException;
import rssbus.RSBFeedFormatter;
import rssbus.RSBItem;

/**
 * Writes each item of a feed on a line of its own, as the default item formatter does.
 */
class DefaultFeedFormatter implements RSBFeedFormatter {
  private final DefaultItemFormatter items = new DefaultItemFormatter();

  @Override
  public String feedStart(RSBItem first, String[] params) throws RSBException {
    return items.formatItem(first, params);
  }

  @Override
  public String formatItem(RSBItem item) throws RSBException {
    return StringUtils.LINE_SEPARATOR + items.formatItem(item, null);
  }

  @Override
  public String feedEnd() {
    return "";
  }

  @Override
  public String info() {
    return "<rsb:info title='[feed.*]' desc='Writes each item of the feed on a line of its own.'/>";
  }
}
