package NorriTix;

/**
 * Builds the select-list column of a column definition: a plain column keeps its name, qualified
 * by the table given; any other item becomes a column standing for that expression. The alias
 * given (or none) is the column's alias.
 */
public class AliasedExprBuilder {
  private BaseNamedItem column;
  private TableRef table;
  private String alias;

  public AliasedExprBuilder column(BaseNamedItem column) {
    this.column = column;
    return this;
  }

  public AliasedExprBuilder table(TableRef table) {
    this.table = table;
    return this;
  }

  public AliasedExprBuilder alias(String alias) {
    this.alias = alias;
    return this;
  }

  public AliasedExpr build() {
    if (column instanceof AliasedExpr && column.getParentItem() == null) {
      return new AliasedExpr(table, column.getName(), alias);
    }
    AbstractKeyParameter expression = column instanceof AliasedExpr || column instanceof CastExpr ? column.getParentItem() : column;
    return new AliasedExpr(table, column.getName(), alias, expression);
  }
}
