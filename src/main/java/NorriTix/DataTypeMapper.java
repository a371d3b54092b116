package NorriTix;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Facts about the parts of a statement: which functions aggregate, and which sources a statement
 * reads.
 */
public final class DataTypeMapper {
    private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList("AVG", "COUNT", "COUNT_BIG", "MAX",
            "MIN", "SUM", "STDEV", "STDDEV", "VAR", "VARIANCE", "GROUP_CONCAT"));

    private DataTypeMapper() {
    }

    /**
     * True for the name of an aggregate function, in any case.
     */
    public static boolean isAggregate(String functionName) {
        return functionName != null && AGGREGATES.contains(functionName.toUpperCase());
    }

    /**
     * Whether the table's rows are those of the connection's cache: every table of an Offline
     * connection, and with AutoCache a table the cache holds; never a temporary table.
     */
    public static boolean isCachedTable(ProviderConnection connection, String table) throws Exception {
        if (table == null || TableStore.isTemporary(table)) {
            return false;
        }
        return connection.getBoolean("Offline", false)
                || connection.getBoolean("AutoCache", false) && connection.getLocalCache().hasTable(table);
    }

    /**
     * The sources of the statement that the filter (if any) does not leave out: every source of
     * every chain in its FROM clause, in order. Sources inside subqueries and nested joins are not
     * included.
     */
    public static ColumnDefList<TableRef> getTables(BaseStatement statement, TableFilter filter) {
        ColumnDefList<TableRef> tables = new ColumnDefList<TableRef>();
        ColumnDefList<TableRef> from = new ColumnDefList<TableRef>();
        if (statement instanceof SelectListSource) {
            from.addAll(((SelectListSource) statement).getTables());
        } else if (statement.getTable() != null) {
            from.add(statement.getTable());
        }
        for (TableRef chain : from) {
            for (TableRef t = chain; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
                if (filter == null || !filter.excludes(t)) {
                    tables.add(t);
                }
            }
        }
        return tables;
    }

    /**
     * The sources of the statement and of the queries in it that the matcher takes.
     */
    public static ColumnDefList<TableRef> collect(BaseStatement statement, TableMatcher matcher) throws Exception {
        ColumnDefList<TableRef> tables = new ColumnDefList<TableRef>();
        statement.accept(new TableCollector(tables, matcher));
        return tables;
    }

    /**
     * Whether the expression has the same value on every row: it reads no column and runs no
     * query, only literals, parameters and the functions and operations of them.
     */
    public static boolean isConstant(AbstractKeyParameter e) {
        if (e == null || e.isConstant() || e instanceof ColumnRef) {
            return true;
        }
        if (e instanceof AliasedExpr && e.getClass() == AliasedExpr.class) {
            return ((AliasedExpr) e).getParentItem() != null && isConstant(((AliasedExpr) e).getParentItem());
        }
        if (e instanceof CastExpr) {
            return isConstant(((CastExpr) e).getExpression());
        }
        if (e instanceof NamedExpression) {
            return isConstant(((NamedExpression) e).getValue());
        }
        if (e instanceof BinaryExpr) {
            return isConstant(((BinaryExpr) e).getLeft()) && isConstant(((BinaryExpr) e).getRight());
        }
        if (e instanceof UnaryExpr) {
            return isConstant(((UnaryExpr) e).getOperand());
        }
        if (e instanceof FunctionCall) {
            if (isAggregate(((FunctionCall) e).getName())) {
                return false;
            }
            for (Object arg : ((FunctionCall) e).getArguments()) {
                if (arg instanceof StarColumn || !isConstant((AbstractKeyParameter) arg)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The SQL type (java.sql.Types) of a metadata cache table's column of the type; a ColumnDef3
     * holds its type as that code already.
     */
    public static int toSqlType(int type) {
        return type;
    }

    /**
     * The MySQL type of a SQL type (java.sql.Types), as SHOW COLUMNS and INFORMATION_SCHEMA write
     * it; with withSize, character and binary types carry their size, as varchar(2000).
     */
    public static String toMySqlType(int sqlType, int size, boolean withSize) {
        String name;
        boolean sized = false;
        switch (sqlType) {
        case java.sql.Types.BIT:
        case java.sql.Types.BOOLEAN:
            name = "bit";
            break;
        case java.sql.Types.TINYINT:
            name = "tinyint";
            break;
        case java.sql.Types.SMALLINT:
            name = "smallint";
            break;
        case java.sql.Types.INTEGER:
            name = "int";
            break;
        case java.sql.Types.BIGINT:
            name = "bigint";
            break;
        case java.sql.Types.REAL:
        case java.sql.Types.FLOAT:
            name = "float";
            break;
        case java.sql.Types.DOUBLE:
            name = "double";
            break;
        case java.sql.Types.NUMERIC:
        case java.sql.Types.DECIMAL:
            name = "decimal";
            break;
        case java.sql.Types.DATE:
            name = "date";
            break;
        case java.sql.Types.TIME:
            name = "time";
            break;
        case java.sql.Types.TIMESTAMP:
            name = "datetime";
            break;
        case java.sql.Types.BINARY:
        case java.sql.Types.VARBINARY:
            name = "varbinary";
            sized = true;
            break;
        case java.sql.Types.LONGVARBINARY:
        case java.sql.Types.BLOB:
            name = "longblob";
            break;
        case java.sql.Types.LONGVARCHAR:
        case java.sql.Types.LONGNVARCHAR:
        case java.sql.Types.CLOB:
            name = "longtext";
            break;
        default:
            name = "varchar";
            sized = true;
        }
        return withSize && sized && size > 0 ? name + "(" + size + ")" : name;
    }
}
