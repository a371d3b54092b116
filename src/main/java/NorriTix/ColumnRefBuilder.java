package NorriTix;

/**
 * Builds a reference to the column an item is selected as (its alias, else its name), qualified
 * by the source it is read from.
 */
public class ColumnRefBuilder {
  private AbstractKeyParameter item;
  private TableRef table;

  public ColumnRefBuilder from(AbstractKeyParameter item) {
    this.item = item;
    return this;
  }

  public ColumnRefBuilder within(TableRef table) {
    this.table = table;
    return this;
  }

  public AbstractKeyParameter build() {
    String name = item instanceof BaseNamedItem
        ? (((BaseNamedItem) item).hasAlias() ? ((BaseNamedItem) item).getAlias() : ((BaseNamedItem) item).getName())
        : item.toString();
    return new AliasedExpr(table, name);
  }
}
