package NorriTix;

/**
 * A column of a select list or an expression: a column name, qualified by the table it comes
 * from when written so, with its alias; a column written without one has its name as alias. A
 * column that stands for an expression keeps that expression as its parent item.
 */
public class AliasedExpr extends BaseNamedItem {
    private final TableRef table;
    private final AbstractKeyParameter expression;

    public AliasedExpr(String column) {
        this(null, column, column, null);
    }

    public AliasedExpr(String column, String alias) {
        this(null, column, alias, null);
    }

    public AliasedExpr(TableRef table, String column) {
        this(table, column, column, null);
    }

    public AliasedExpr(TableRef table, String column, String alias) {
        this(table, column, alias, null);
    }

    /**
     * A named expression: the name serves as column name and alias.
     */
    public AliasedExpr(String name, AbstractKeyParameter expression) {
        this(null, name, name, expression);
    }

    public AliasedExpr(TableRef table, String column, AbstractKeyParameter expression) {
        this(table, column, null, expression);
    }

    public AliasedExpr(TableRef table, String column, String alias, AbstractKeyParameter expression) {
        super(column, alias);
        this.table = table;
        this.expression = expression;
    }

    public String getColumnName() {
        return getName();
    }

    /**
     * The table the column is qualified by, or null when it is written bare.
     */
    @Override
    public TableRef getParent() {
        return table;
    }

    /**
     * The expression the column stands for, or null for a plain column.
     */
    @Override
    public AbstractKeyParameter getParentItem() {
        return expression;
    }

    /**
     * True for the column's alias, or for its name when it has no alias; in any case.
     */
    @Override
    public boolean matches(String targetName) {
        return StringUtils.equalsIgnoreCase(hasAlias() ? getAlias() : getName(), targetName);
    }

    @Override
    public Object clone() {
        AliasedExpr copy = new AliasedExpr(table, getName(), getAlias(), expression);
        copy.copyFrom(this);
        return copy;
    }
}
