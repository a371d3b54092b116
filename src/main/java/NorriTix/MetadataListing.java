package NorriTix;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * A command that lists what DatabaseMetaData asks for (catalogs, schemas, table types, tables,
 * columns, procedures, procedure columns, primary keys, indexes, types) from the provider's tables and procedures, in the column
 * layouts of JdbcMetadataColumns. Like every command, it checks the licence before it lists.
 * Patterns are JDBC patterns (% and _); null matches everything.
 */
public class MetadataListing extends AbstractRowSource {
    private final ColumnDef[] layout;
    private final String kind;
    private final String[] patterns;
    private final String[] types;
    private boolean uniqueOnly;

    private MetadataListing(String kind, ColumnDef[] layout, String[] patterns, String[] types) {
        this.kind = kind;
        this.layout = layout;
        this.patterns = patterns;
        this.types = types;
    }

    public static MetadataListing catalogs() {
        return new MetadataListing("catalogs", JdbcMetadataColumns.catalogsColumns, new String[0], null);
    }

    public static MetadataListing schemas(String catalog, String schemaPattern) {
        return new MetadataListing("schemas", JdbcMetadataColumns.schemasColumns, new String[] { catalog, schemaPattern }, null);
    }

    public static MetadataListing tableTypes() {
        return new MetadataListing("tableTypes", JdbcMetadataColumns.tableTypesColumns, new String[0], null);
    }

    public static MetadataListing tables(String catalog, String schemaPattern, String tablePattern, String[] types) {
        return new MetadataListing("tables", JdbcMetadataColumns.tablesColumns, new String[] { catalog, schemaPattern, tablePattern }, types);
    }

    public static MetadataListing columns(String catalog, String schemaPattern, String tablePattern, String columnPattern) {
        return new MetadataListing("columns", JdbcMetadataColumns.columnsColumns,
                new String[] { catalog, schemaPattern, tablePattern, columnPattern }, null);
    }

    public static MetadataListing procedures(String catalog, String schemaPattern, String procedurePattern) {
        return new MetadataListing("procedures", JdbcMetadataColumns.proceduresColumns, new String[] { catalog, schemaPattern, procedurePattern },
                null);
    }

    public static MetadataListing procedureColumns(String catalog, String schemaPattern, String procedurePattern, String columnPattern) {
        return new MetadataListing("procedureColumns", JdbcMetadataColumns.procedureColumnsColumns,
                new String[] { catalog, schemaPattern, procedurePattern, columnPattern }, null);
    }

    public static MetadataListing primaryKeys(String catalog, String schema, String table) {
        return new MetadataListing("primaryKeys", JdbcMetadataColumns.primaryKeysColumns, new String[] { catalog, schema, table }, null);
    }

    public static MetadataListing indexInfo(String catalog, String schema, String table, boolean unique) {
        MetadataListing res = new MetadataListing("indexInfo", JdbcMetadataColumns.indexInfoColumns, new String[] { catalog, schema, table }, null);
        res.uniqueOnly = unique;
        return res;
    }

    public static MetadataListing typeInfo() {
        return new MetadataListing("typeInfo", JdbcMetadataColumns.typeInfoColumns, new String[0], null);
    }

    /**
     * A listing has no statement to prepare.
     */
    @Override
    protected void initialize() throws Exception {
    }

    private static boolean matches(String value, String pattern) {
        return pattern == null || value != null && RequestContext.like(value, pattern, "\\");
    }

    /**
     * Whether the catalog and schema match the first two patterns (the catalog given exactly).
     */
    private boolean owner(String catalog, String schema) {
        return (patterns[0] == null || patterns[0].equalsIgnoreCase(catalog)) && matches(schema, patterns[1]);
    }

    @Override
    protected ExecutionOptions buildResult() throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        if (kind.equals("catalogs") || kind.equals("schemas")) {
            TreeSet<String> seen = new TreeSet<String>();
            for (String[] t : tables()) {
                if (kind.equals("catalogs") ? seen.add(t[0]) : owner(t[0], t[1]) && seen.add(t[1] + "\u0000" + t[0])) {
                    rows.add(kind.equals("catalogs") ? new Object[] { t[0] } : new Object[] { t[1], t[0] });
                }
            }
        } else if (kind.equals("primaryKeys") || kind.equals("indexInfo")) {
            // the keys the tables' SYS_INDEXES scripts list, by table, index and position
            IndexQuery query = new IndexQuery();
            query.uniqueOnly = uniqueOnly;
            for (PrivilegeInfo x : connection.getIndexes(patterns[0], patterns[1], patterns[2], query)) {
                if (kind.equals("indexInfo")) {
                    rows.add(new Object[] { x.getCatalogName(), x.getSchemaName(), x.getTableName(), !x.isUnique(), null, x.getIndexName(),
                        x.getType(), x.getOrdinalPosition(), x.getColumnName(), x.getSortOrder(), null, null, null });
                } else if (x.isPrimary()) {
                    rows.add(new Object[] { x.getCatalogName(), x.getSchemaName(), x.getTableName(), x.getColumnName(),
                        x.getOrdinalPosition(), x.getIndexName() });
                }
            }
        } else if (kind.equals("typeInfo")) {
            // a row for each SQL type a column may have, by its JDBC name, in the order of the types
            TreeSet<Integer> seen = new TreeSet<Integer>();
            for (String name : SqlTypes.getTypeNames()) {
                seen.add(SqlTypes.getTypeCode(name));
            }
            for (int type : seen) {
                String name = JdbcMetadataColumns.getSqlTypeName(type);
                boolean text = type == Types.CHAR || type == Types.VARCHAR;
                boolean decimal = type == Types.DECIMAL || type == Types.NUMERIC;
                rows.add(new Object[] { name, type, ScriptProvider.sizes(type, 0)[1], text ? "'" : null, text ? "'" : null,
                    text ? "length" : decimal ? "precision,scale" : null, DatabaseMetaData.typeNullable, text,
                    DatabaseMetaData.typeSearchable, false, !decimal, false, name, 0, JdbcMetadataColumns.getDefaultScale(type), null,
                    null, 10 });
            }
        } else if (kind.equals("tableTypes")) {
            rows.add(new Object[] { "TABLE" });
            rows.add(new Object[] { "VIEW" });
        } else if (kind.equals("tables")) {
            for (String[] t : tables()) {
                if (owner(t[0], t[1]) && matches(t[2], patterns[2]) && (types == null || Arrays.asList(types).contains(t[3]))) {
                    rows.add(new Object[] { t[0], t[1], t[2], t[3], t[4] });
                }
            }
        } else if (kind.equals("columns")) {
            for (String[] t : tables()) {
                if (!owner(t[0], t[1]) || !matches(t[2], patterns[2])) {
                    continue;
                }
                ColumnInfo[] columns = "VIEW".equals(t[3]) ? viewColumns(t[2]) : provider.getColumns(t[0], t[1], t[2], null);
                for (int i = 0; i < columns.length; i++) {
                    ColumnInfo c = columns[i];
                    if (matches(c.getRemarks(), patterns[3])) {
                        boolean nullable = c.isWritable();
                        rows.add(new Object[] { t[0], t[1], t[2], c.getRemarks(), c.getDataType(), JdbcMetadataColumns.getTypeName(c, null),
                            size(c), null, c.getNullable(), 10, nullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls,
                            c.getDescription(), c.getDefaultValue(), c.getDataType(), null, size(c), i + 1, nullable ? "YES" : "NO",
                            null, null, null, null, c.isUnsigned() ? "YES" : "NO", "NO" });
                    }
                }
            }
        } else {
            for (ProcedureInfo p : provider.listProcedures()) {
                if (!owner(p.getCatalog(), p.getSchema()) || !matches(p.getName(), patterns[2])) {
                    continue;
                }
                if (kind.equals("procedures")) {
                    rows.add(new Object[] { p.getCatalog(), p.getSchema(), p.getName(), null, null, null, p.getDescription(),
                        DatabaseMetaData.procedureReturnsResult, p.getName() });
                    continue;
                }
                for (int i = 0; i < p.getColumnCount(); i++) {
                    ProcedureColumn c = p.getColumn(i);
                    if (matches(c.getName(), patterns[3])) {
                        boolean nullable = c.getColumnType() != 1 || !c.isRequired();
                        rows.add(new Object[] { p.getCatalog(), p.getSchema(), p.getName(), c.getName(),
                            c.getColumnType() == 1 ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnResult,
                            c.getDataType(), JdbcMetadataColumns.getSqlTypeName(c.getDataType()), c.getPrecision(), c.getLength(),
                            c.getScale(), 10, nullable ? DatabaseMetaData.procedureNullable : DatabaseMetaData.procedureNoNulls,
                            c.getDescription(), c.getDefaultValue(), c.getDataType(), null, c.getLength(), i + 1, nullable ? "YES" : "NO",
                            p.getName() });
                    }
                }
            }
        }
        ColumnInfo[] columns = new ColumnInfo[layout.length];
        for (int i = 0; i < columns.length; i++) {
            ColumnDef d = layout[i];
            columns[i] = new ColumnFilter(i, "", "", "", "", d.getName(), d.getName(), d.getType(), 0, d.getSize(), d.getSize(), 0,
                    false, false, true, true, true, false, false, null, null, null);
            for (Object[] row : rows) {
                row[i] = ValueConverter.INSTANCE.convert(row[i], d.getType(), 0, null);
            }
        }
        return new InMemoryResultSet(connection, columns, rows);
    }

    /**
     * The tables and, as type VIEW, the local views of the connection.
     */
    private List<String[]> tables() throws Exception {
        List<String[]> res = provider.listTables();
        for (String view : new TreeSet<String>(java.util.Arrays.asList(connection.getViews().getViewNames(null)))) {
            res.add(new String[] { ScriptProvider.CATALOG, ScriptProvider.SCHEMA, view, "VIEW", "" });
        }
        return res;
    }

    private ColumnInfo[] viewColumns(String view) throws Exception {
        KeyMaterial query = connection.getViews().rewriteNestedQuery(new TableRef(null, null, view), true).getSubquery();
        return new SchemaResultSet(provider, query, new ArrayList<Object[]>()).getColumns();
    }

    /**
     * The column size JDBC reports: the precision of numbers, else the display size.
     */
    private static int size(ColumnInfo c) {
        switch (c.getDataType()) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.DECIMAL:
        case Types.NUMERIC:
            return c.getPrecision();
        default:
            return c.getDecimalDigits();
        }
    }
}
