package NorriTix;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Hands what a query asks for to the operation that reads its table.
 */
public class BuilderHelper {
  /**
   * A SELECT without a WHERE whose LIMIT (and OFFSET) are constants needs no more rows than
   * they add up to: that many are set as the item's Limit. Other queries leave the item as it
   * is.
   */
  public static void applyQuery(QueryRequest query, ResultCollector columns, RSBItem item) throws RSBException {
    if (query == null || !(query.getStatement() instanceof KeyMaterial) || query.getStatement().getCriteria() != null) {
      return;
    }
    KeyMaterial select = (KeyMaterial) query.getStatement();
    if (select.getKeysetLimit() > 0) {
      item.setAttr("Limit", "" + (select.getKeysetLimit() + select.getKeysetCursor()));
    }
  }
}
