package NorriTix;

/**
 * A select-list column standing for the whole record of a source, named by the source.
 */
public class SimpleAliasedExpr extends AliasedExpr {
  public SimpleAliasedExpr(TableRef record) {
    super(record, record.getTableName());
  }
}
