package NorriTix;

/**
 * A source in a FROM clause, or the table a statement works on: a table by name, a subquery, a
 * parenthesized join or a table-valued function, with its alias. A source joined to it hangs on
 * its join, so a FROM clause "a JOIN b ON x JOIN c ON y" is a chain a -> b -> c.
 */
public class TableRef {
    private final String catalog;
    private final String schema;
    private final String tableName;
    private final String alias;
    private final SelectStatement join;
    private final TableRef nested;
    private final KeyMaterial subquery;
    private final FunctionCall function;
    private final String options;
    private AppliedFunction applied;
    private String database;
    private String server;
    private int position;

    /**
     * A reference to a source by its alias, as a column qualifier is written.
     */
    public TableRef(String alias) {
        this(null, null, alias, alias);
    }

    public TableRef(String catalog, String schema, String tableName) {
        this(catalog, schema, tableName, tableName);
    }

    public TableRef(String catalog, String schema, String tableName, String alias) {
        this(catalog, schema, tableName, alias, null, null, null, null, null);
    }

    /**
     * A subquery under an alias.
     */
    public TableRef(KeyMaterial subquery, String alias) {
        this(null, null, alias, alias, null, null, subquery, null, null);
    }

    /**
     * options holds table hints as written, such as WITH (NOLOCK).
     */
    public TableRef(String catalog, String schema, String tableName, String alias, SelectStatement join,
            TableRef nested, KeyMaterial subquery, FunctionCall function, String options) {
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.alias = alias;
        this.join = join;
        this.nested = nested;
        this.subquery = subquery;
        this.function = function;
        this.options = options;
    }

    /**
     * A copy of a source under the database and server its name gives beyond catalog.schema.table,
     * with the place of the source in its FROM clause (0 when not known).
     */
    public TableRef(String catalog, String schema, String tableName, String alias, String database, String server,
            KeyMaterial subquery, SelectStatement join, int position) {
        this(catalog, schema, tableName, alias, join, null, subquery, null, null);
        this.database = database;
        this.server = server;
        this.position = position;
    }

    /**
     * The database and the server the source's name gives; null for a name of three parts or
     * fewer, the most the parser reads.
     */
    public String getDatabase() {
        return database;
    }

    public String getServer() {
        return server;
    }

    public int getPosition() {
        return position;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return tableName;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * The name with its catalog and schema, joined by dots.
     */
    public String getFullName() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { catalog, schema, tableName }) {
            if (!StringUtils.isNullOrEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append('.');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public SelectStatement getJoin() {
        return join;
    }

    public boolean hasJoin() {
        return join != null;
    }

    /**
     * The join inside the parentheses of "(a JOIN b)".
     */
    public TableRef getNested() {
        return nested;
    }

    public boolean isNested() {
        return nested != null;
    }

    /**
     * The table a subquery source reads, whose columns it gives; null for any other source.
     */
    public TableRef getTarget() {
        return subquery instanceof SelectListSource ? ((SelectListSource) subquery).getFrom() : null;
    }

    /**
     * The select of a subquery source, whose select list gives the source's columns; null for any
     * other source.
     */
    public SelectListSource getQuery() {
        return subquery instanceof SelectListSource ? (SelectListSource) subquery : null;
    }

    public KeyMaterial getSubquery() {
        return subquery;
    }

    public boolean isSubquery() {
        return subquery != null;
    }

    /**
     * The table-valued function called in the FROM clause, or null.
     */
    public FunctionCall getFunction() {
        return function;
    }

    /**
     * True for a table named in the FROM clause: not a subquery, a nested join or a function.
     */
    public boolean isTable() {
        return subquery == null && nested == null && function == null && tableName != null;
    }

    /**
     * What the source is, as the code of its TableKind: a table, a nested query (a subquery) or a
     * nested join; a table-valued function counts as a table.
     */
    public int getType() {
        return (isSubquery() ? TableKind.NestedQuery : isNested() ? TableKind.NestedJoin : TableKind.SimpleTable).ordinal();
    }

    public String getTableOptions() {
        return options;
    }

    /**
     * Shows this source to the visitor.
     */
    public void accept(QueryNodeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    /**
     * The same source with another join hanging on it.
     */
    public TableRef withJoin(SelectStatement newJoin) {
        TableRef copy = new TableRef(catalog, schema, tableName, alias, newJoin, nested, subquery, function, options);
        copy.applied = applied;
        copy.database = database;
        copy.server = server;
        copy.position = position;
        return copy;
    }

    /**
     * The table-valued functions cross-applied to this source, or null.
     */
    public AppliedFunction getApplied() {
        return applied;
    }

    public boolean isCrossApply() {
        return applied != null;
    }

    /**
     * The same source with the functions cross-applied to it.
     */
    public TableRef withApplied(AppliedFunction functions) {
        TableRef copy = new TableRef(catalog, schema, tableName, alias, join, nested, subquery, function, options);
        copy.applied = functions;
        copy.database = database;
        copy.server = server;
        copy.position = position;
        return copy;
    }

    @Override
    public String toString() {
        try {
            return SqlBuilder.create().append(this).toString();
        } catch (Exception e) {
            return getFullName();
        }
    }
}
