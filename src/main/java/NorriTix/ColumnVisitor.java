package NorriTix;

import rssbus.RSBException;

/**
 * Told by NodeParser of the columns a select item stands for: each column with the table reference
 * it comes from (null for an expression), and each item it cannot resolve, with the error; setting
 * abort[0] stops the visit.
 */
public interface ColumnVisitor {
  void onColumn(NodeCollection parser, TableRef ref, BaseNamedItem node, ColumnInfo column);

  void onError(NodeCollection parser, TableRef ref, BaseNamedItem node, RSBException ex, boolean[] abort);
}
