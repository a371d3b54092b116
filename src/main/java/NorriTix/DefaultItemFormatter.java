package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBItemFormatter;

/**
 * Writes an item as name="value" pairs, one value a pair, separated by spaces.
 */
class DefaultItemFormatter implements RSBItemFormatter {
  @Override
  public String formatItem(RSBItem item, String[] params) throws RSBException {
    ItemSource source = ((ItemImpl) item).getSource();
    StringBuilder sb = new StringBuilder();
    for (String name : source.getNames()) {
      for (String value : source.getValues(name)) {
        if (sb.length() > 0) {
          sb.append(' ');
        }
        sb.append(name).append("=\"").append(value == null ? "" : value.replace("\"", "&quot;")).append('"');
      }
    }
    return sb.toString();
  }

  @Override
  public String info() {
    return "<rsb:info title='[item.*]' desc='Writes the item as name=\"value\" pairs.'/>";
  }
}
