package NorriTix;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The provider of a connection's tables and procedures, which are scripts. This is the one place
 * where the script of a table or procedure is found: a file <name>.rsd (a table) or <name>.rsb (a
 * procedure) in the Location folder, else the built-in script of that name (RestScriptCatalog),
 * else for a table the built-in SYS_DATA.RSD with the TableName input. The operations the scripts
 * call (restadoGet, restadoSysTables, restadoSysTableColumns, ...) are found by the script runtime
 * in ConfigReader.operations, where the REST provider registers them. A table's rows are the items
 * its script pushes when run with method GET.
 */
public class ScriptProvider {
    /**
     * The catalog and schema of tables whose script does not say them.
     */
    public static final String CATALOG = "REST";
    public static final String SCHEMA = "REST";

    /**
     * Provider capabilities commands ask for: MEMORYQUERY and local views.
     */
    public static final int MEMORY_QUERY = 128;
    public static final int LOCAL_VIEWS = 4096;

    private final ProviderConnection connection;

    ScriptProvider(ProviderConnection connection) {
        this.connection = connection;
    }

    /**
     * There is always a provider: the scripts.
     */
    public boolean isMissing() {
        return false;
    }

    /**
     * MEMORYQUERY always; local views when the connection names a file for them.
     */
    public boolean supports(int capability) {
        return capability == MEMORY_QUERY || capability == LOCAL_VIEWS && connection.getViews().isViewsEnabled();
    }

    public DbConnection getConnection(boolean shared) {
        return new QueryConnector(connection, connection.getProviderName());
    }

    /**
     * The option as the connection sets it, else as the provider's configuration does.
     */
    public boolean getBooleanOption(MetadataOption option, boolean def) {
        return connection.getBoolean(option, def);
    }

    // ---- finding scripts

    /**
     * The file name.ext in the Location folder, in any case, or null.
     */
    private File findFile(String name, String ext) {
        String location = connection.getProperty("Location");
        File[] files = StringUtils.isNullOrEmpty(location) ? null : new File(location).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().equalsIgnoreCase(name + ext)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The script of the table (ext .rsd) or procedure (ext .rsb) name, with the inputs it needs put
     * in input; null for a procedure that has none.
     */
    public RsbScriptBuilder findScript(String name, String ext, Hashtable<String, String> input) throws RSBException {
        RestScriptCatalog catalog = RestScriptCatalog.getRestInstance();
        String builtIn = (name + ext).toUpperCase();
        generateSchemaFiles(ext.equalsIgnoreCase(".rsd") && !catalog.hasScript(builtIn) ? name : null);
        File file = findFile(name, ext);
        if (file != null) {
            RsbScriptBuilder script = new RsbScriptBuilder(file.getPath());
            script.parseScript();
            return script;
        }
        if (!catalog.hasScript(builtIn)) {
            if (!ext.equalsIgnoreCase(".rsd")) {
                return null;
            }
            builtIn = "SYS_DATA.RSD";
            input.put("TableName", name);
        }
        RsbScriptBuilder script = new RsbScriptBuilder(null);
        script.parse(builtIn, null, catalog.getScript(builtIn), null, null);
        return script;
    }

    /**
     * Where the script of the file name (such as CreateSchema.rsb) is found, as ResourceLoader
     * loads it: the file's path in Location, else database://NAME for the built-in script; null
     * where there is neither.
     */
    public String resolveScript(String fileName) throws RSBException {
        int dot = fileName.lastIndexOf('.');
        File file = dot > 0 ? findFile(fileName.substring(0, dot), fileName.substring(dot)) : null;
        if (file != null) {
            return file.getPath();
        }
        return RestScriptCatalog.getRestInstance().hasScript(fileName) ? "database://" + fileName.toUpperCase() : null;
    }

    // ---- GenerateSchemaFiles

    /**
     * One schema file is generated at a time, over all connections.
     */
    private static final Object SCHEMA_LOCK = new Object();
    private boolean generating;
    private boolean started;

    /**
     * As GenerateSchemaFiles says: OnStart, before the connection's first script, every table and
     * view it lists; OnUse, the table named (one without a script of its own or a built-in one) when
     * it is read. _ignore_generateschemafiles turns both off.
     */
    private void generateSchemaFiles(String table) {
        String when = connection.getProperty("GenerateSchemaFiles");
        if (generating || connection.getBoolean("_ignore_generateschemafiles", false)) {
            return;
        }
        synchronized (SCHEMA_LOCK) {
            generating = true;
            try {
                if ("OnStart".equalsIgnoreCase(when) && !started) {
                    started = true;
                    for (String[] t : readTables()) {
                        if ("TABLE".equals(t[3]) || "VIEW".equals(t[3])) {
                            generateSchemaFile(t[0], t[1], t[2], t[3]);
                        }
                    }
                } else if ("OnUse".equalsIgnoreCase(when) && table != null) {
                    generateSchemaFile(null, null, table, "UNKNOWN");
                }
            } catch (RSBException ex) {
                log(ex);
            } finally {
                generating = false;
            }
        }
    }

    /**
     * Writes the table's schema file <table>.rsd in Location with the CreateSchema script, unless
     * the table has one; a failure is logged.
     */
    private void generateSchemaFile(String catalog, String schema, String table, String type) {
        if (findFile(table, ".rsd") != null) {
            return;
        }
        Hashtable<String, String> input = new Hashtable<String, String>();
        input.put("FileName", new File(StringUtils.defaultIfEmpty(connection.getProperty("Location"), ""), table + ".rsd").getPath());
        if (catalog != null) {
            input.put("CatalogName", catalog);
        }
        if (schema != null) {
            input.put("SchemaName", schema);
        }
        input.put("TableName", table);
        input.put("TableType", type);
        try {
            runProcedure(getProcedure("CreateSchema"), input);
        } catch (RSBException ex) {
            log(ex);
        }
    }

    private void log(RSBException ex) {
        if (connection.getLogger() != null) {
            connection.getLogger().log(0, "META", StringUtils.describe(ex));
        }
    }

    /**
     * Runs the script with the method and inputs; gives the items it pushes.
     */
    public List<RSBItem> run(RsbScriptBuilder script, String method, Hashtable<String, String> input) throws RSBException {
        return run(script, method, input, null, new ObjectRegistry(connection.getLogger()));
    }

    /**
     * Runs the script as run does, with the query the operations read a table for ("query") and
     * the statestore they keep the rows of later pages in.
     */
    private List<RSBItem> run(RsbScriptBuilder script, String method, Hashtable<String, String> input, QueryRequest query,
            ObjectRegistry store) throws RSBException {
        final List<RSBItem> items = new ArrayList<RSBItem>();
        ConnectionContext context = new ConnectionContext((ctx, item) -> items.add(new ItemImpl(item)));
        context.setMethod(method);
        context.setObject("connection", connection.getProperties());
        context.setObject("statestore", store);
        if (query != null) {
            context.setObject("query", query);
        }
        AttributeSet in = context.getItem("_input");
        for (String key : input.keySet()) {
            in.setAttr(key, input.get(key));
        }
        script.execute(context);
        return items;
    }

    // ---- tables

    public List<RSBItem> readTable(String table, Hashtable<String, String> input) throws RSBException {
        return readTable(table, input, null);
    }

    /**
     * The rows of a table: the items its script pushes for GET, with the inputs given, read for
     * the statement (SELECT * FROM the table when null). A read that pages (its items carry
     * rows@next) is run again until a run pushes no rows; the rows kept for later pages are let go
     * of after.
     */
    public List<RSBItem> readTable(String table, Hashtable<String, String> input, SelectListSource statement) throws RSBException {
        RsbScriptBuilder script = findScript(table, ".rsd", input);
        SelectListSource select = statement;
        if (select == null) {
            select = new SelectListSource(null);
            select.setFrom(new TableRef(null, null, table));
        }
        QueryRequest query = new QueryRequest(StringUtils.defaultIfEmpty(select.getText(), select.toString()), select, OperationType.SELECT);
        ObjectRegistry store = new ObjectRegistry(connection.getLogger());
        List<RSBItem> rows = new ArrayList<RSBItem>();
        try {
            List<RSBItem> page;
            do {
                page = run(script, "GET", input, query, store);
                rows.addAll(page);
            } while (!page.isEmpty() && page.get(page.size() - 1).getAttr("rows@next") != null);
        } finally {
            store.clear();
        }
        for (RSBItem row : rows) {
            row.clearAttrs("rows@next");
        }
        return rows;
    }

    /**
     * The tables, from the metadata cache where CacheMetadata keeps one, else as readTables
     * reads them. Each row holds catalog, schema, name, type and description.
     */
    public List<String[]> listTables() throws RSBException {
        CachingMetaConnection cache = connection.getMetadataCache();
        if (cache == null) {
            return readTables();
        }
        List<String[]> res = new ArrayList<String[]>();
        try {
            for (ItemKey t : cache.getTables(null, null, null, null)) {
                res.add(new String[] { t.getSiteUrl(), t.getLibraryName(), t.getFolderPath(), t.getItemName(),
                        StringUtils.defaultIfEmpty(t.getProperty("Description"), "") });
            }
        } catch (Exception ex) {
            throw cacheError(ex);
        }
        return res;
    }

    private static RSBException cacheError(Exception ex) {
        return ex instanceof RSBException ? (RSBException) ex : new RSBException("Cache", StringUtils.describe(ex), ex);
    }

    /**
     * The tables: the .rsd scripts of the Location folder and, when the connection has a URI, those
     * the SYS_TABLES script lists. Each row holds catalog, schema, name, type and description.
     */
    public List<String[]> readTables() throws RSBException {
        List<String[]> res = new ArrayList<String[]>();
        String location = connection.getProperty("Location");
        File[] files = StringUtils.isNullOrEmpty(location) ? null : new File(location).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                String n = f.getName();
                if (f.isFile() && n.toLowerCase().endsWith(".rsd")) {
                    RsbScriptBuilder script = new RsbScriptBuilder(f.getPath());
                    script.parseScript();
                    OperationDescriptor info = script.getInfo();
                    res.add(new String[] { CATALOG, SCHEMA, n.substring(0, n.length() - 4), "TABLE",
                            info == null ? "" : info.getDescription() });
                }
            }
        }
        if (!StringUtils.isNullOrEmpty(connection.getProperty("URI"))) {
            for (RSBItem item : readTable("sys_tables", new Hashtable<String, String>())) {
                String name = item.getAttr("TableName");
                if (!StringUtils.isNullOrEmpty(name) && find(res, name) == null) {
                    res.add(new String[] { StringUtils.defaultIfEmpty(item.getAttr("CatalogName"), CATALOG),
                            StringUtils.defaultIfEmpty(item.getAttr("SchemaName"), SCHEMA), name,
                            StringUtils.defaultIfEmpty(item.getAttr("TableType"), "TABLE"),
                            StringUtils.defaultIfEmpty(item.getAttr("Description"), "") });
                }
            }
        }
        return res;
    }

    private static String[] find(List<String[]> tables, String name) {
        for (String[] t : tables) {
            if (t[2].equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    /**
     * The columns of a table: the attr entries of its script's info, or for a table the built-in
     * SYS_DATA script reads, the items of the SYS_TABLECOLUMNS script (ColumnName, SystemDataType
     * or DataTypeName, IsKey, IsReadOnly, IsNullable, ColumnSize, Description).
     */
    public ColumnInfo[] getColumns(String catalog, String schema, String table, SchemaOptions options) throws RSBException {
        CachingMetaConnection cache = connection.getMetadataCache();
        if (cache != null && (options == null || options.includeHidden)) {
            try {
                // as readColumns, by the table's name alone
                ColumnInfo[] columns = cache.getColumns(null, null, table);
                return java.util.Arrays.copyOf(columns, columns.length, ColumnFilter[].class);
            } catch (Exception ex) {
                throw cacheError(ex);
            }
        }
        return readColumns(catalog, schema, table, options);
    }

    /**
     * The columns of a table as its script gives them, without the metadata cache.
     */
    public ColumnInfo[] readColumns(String catalog, String schema, String table, SchemaOptions options) throws RSBException {
        Hashtable<String, String> input = new Hashtable<String, String>();
        RsbScriptBuilder script = findScript(table, ".rsd", input);
        Vector<AttributeSet> entries = new Vector<AttributeSet>();
        if (input.containsKey("TableName")) {
            for (RSBItem item : readTable("sys_tablecolumns", input)) {
                AttributeSet entry = new AttributeSet(item.getAttr("ColumnName"));
                for (String attr : new String[] { "Description", "IsKey", "IsReadOnly", "IsNullable", "ColumnSize" }) {
                    entry.setAttr(attr.toLowerCase(), item.getAttr(attr));
                }
                entry.setAttr("type", StringUtils.defaultIfEmpty(item.getAttr("SystemDataType"), item.getAttr("DataTypeName")));
                entries.add(entry);
            }
        } else if (script.getInfo() != null) {
            entries = script.getInfo().getEntries("attr");
        }
        String tableName = table;
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (AttributeSet e : entries) {
            String name = e.getName().endsWith("#") ? e.getName().substring(0, e.getName().length() - 1) : e.getName();
            if (options != null && !options.includeHidden && StringUtils.toBoolean(e.getAttr("other:hidden"), false)) {
                continue;
            }
            columns.add(column(columns.size(), tableName, name, e));
        }
        return columns.toArray(new ColumnFilter[0]);
    }

    /**
     * The column an info entry describes: its type (xs:type), columnsize, key, readonly, and
     * whether it may be null (isnullable, true unless it is a key).
     */
    private static ColumnInfo column(int ordinal, String table, String name, AttributeSet e) {
        String typeName = StringUtils.defaultIfEmpty(e.getAttr("type"), "string");
        int type = SqlTypes.getTypeCode(typeName);
        boolean key = StringUtils.toBoolean(e.getAttr("key"), false) || StringUtils.toBoolean(e.getAttr("iskey"), false);
        boolean readOnly = StringUtils.toBoolean(e.getAttr("readonly"), false) || StringUtils.toBoolean(e.getAttr("isreadonly"), false);
        boolean nullable = StringUtils.toBoolean(e.getAttr("isnullable"), !key);
        int size = StringUtils.toInt(e.getAttr("columnsize"), type == Types.VARCHAR ? 2000 : 0);
        int[] sizes = sizes(type, size);
        Hashtable properties = new Hashtable();
        properties.put("SystemDataType", typeName);
        return new ColumnFilter(ordinal, CATALOG, SCHEMA, table, table, name, name, type, 0, sizes[0], sizes[1], sizes[2],
                false, false, readOnly, nullable, true, key, key, StringUtils.defaultIfEmpty(e.getAttr("description"), ""),
                null, properties);
    }

    /**
     * Display size, precision and scale of a type with the size a script gives (0 for none).
     */
    static int[] sizes(int type, int size) {
        try {
            return JdbcMetadataColumns.getColumnSizes(type, size > 0 ? String.valueOf(size) : null, null);
        } catch (RSBException ex) {
            return new int[] { size, size, 0 };
        }
    }

    // ---- procedures

    /**
     * The procedure: the inputs of its script (column type 1) and the outputs it gives (column
     * type 6), or null when there is no procedure of the name.
     */
    public ProcedureInfo getProcedure(String name) throws RSBException {
        RsbScriptBuilder script = findScript(name, ".rsb", new Hashtable<String, String>());
        if (script == null || script.getInfo() == null) {
            return null;
        }
        OperationDescriptor info = script.getInfo();
        String title = StringUtils.defaultIfEmpty(info.getTitle(), name);
        ProcedureInfo res = new ProcedureInfo(CATALOG, SCHEMA, title, info.getDescription(), script);
        for (AttributeSet e : info.getEntries("input")) {
            res.add(new ProcedureColumn(res, e, 1));
        }
        for (AttributeSet e : info.getEntries("output")) {
            if (!e.getName().equals("*")) {
                res.add(new ProcedureColumn(res, e, 6));
            }
        }
        return res;
    }

    /**
     * Runs the procedure's script with the inputs given, the defaults its info declares for the
     * others; fails when a required input has no value. Gives the items the script pushes.
     */
    public List<RSBItem> runProcedure(ProcedureInfo procedure, Hashtable<String, String> input) throws RSBException {
        Hashtable<String, String> values = new Hashtable<String, String>();
        for (String key : input.keySet()) {
            values.put(key, input.get(key));
        }
        for (ProcedureColumn c : procedure.getColumns()) {
            if (c.getColumnType() != 1 || values.containsKey(c.getName())) {
                continue;
            }
            if (!StringUtils.isNullOrEmpty(c.getDefaultValue())) {
                values.put(c.getName(), c.getDefaultValue());
            } else if (c.isRequired()) {
                throw new RSBException("Procedure", "The input [" + c.getName() + "] of the procedure [" + procedure.getName() + "] is required.");
            }
        }
        return run(procedure.getScript(), "POST", values);
    }

    /**
     * The procedures and their columns, from the metadata cache where CacheMetadata keeps one,
     * else as readProcedures reads them.
     */
    public List<ProcedureInfo> listProcedures() throws RSBException {
        CachingMetaConnection cache = connection.getMetadataCache();
        if (cache == null) {
            return readProcedures();
        }
        List<ProcedureInfo> res = new ArrayList<ProcedureInfo>();
        try {
            for (ProcedureInfo p : cache.getProcedures(null, null, null)) {
                ProcedureInfo procedure = new ProcedureInfo(p.getCatalog(), p.getSchema(), p.getName(), p.getDescription(), p.getScript());
                for (ProcedureColumn c : cache.getProcedureColumns(null, null, p.getName())) {
                    procedure.add(c);
                }
                res.add(procedure);
            }
        } catch (Exception ex) {
            throw cacheError(ex);
        }
        return res;
    }

    /**
     * The procedures: the .rsb scripts of the Location folder and the built-in ones that are not
     * hidden.
     */
    public List<ProcedureInfo> readProcedures() throws RSBException {
        List<String> names = new ArrayList<String>();
        String location = connection.getProperty("Location");
        File[] files = StringUtils.isNullOrEmpty(location) ? null : new File(location).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase().endsWith(".rsb")) {
                    names.add(f.getName().substring(0, f.getName().length() - 4));
                }
            }
        }
        for (String n : RestScriptCatalog.getRestInstance().getScriptNames()) {
            String proc = n.substring(0, n.length() - 4);
            if (n.endsWith(".RSB") && StringUtils.indexOfIgnoreCase(names.toArray(new String[0]), proc) < 0) {
                names.add(proc);
            }
        }
        List<ProcedureInfo> res = new ArrayList<ProcedureInfo>();
        for (String n : names) {
            ProcedureInfo p = getProcedure(n);
            if (p != null && !StringUtils.toBoolean(p.getScript().getInfo().getInfoAttr("other:ishidden"), false)) {
                res.add(p);
            }
        }
        res.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return res;
    }
}
