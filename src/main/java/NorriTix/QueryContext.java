package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * The context a statement runs in: the statement, and what a CACHE statement around it says (the
 * table the rows are cached in, its WITH options, the transaction it joins, a BEGIN, COMMIT or
 * ROLLBACK of a transaction, a RENAME of the table); for the daemon, the connection's settings,
 * the SQL text, the connection's id and the handler that serves it. A request can be made of the
 * context itself, as the statement it stands for.
 */
public class QueryContext extends BaseStatement {
    public static final String BEGIN = "BEGIN";
    public static final String COMMIT = "COMMIT";
    public static final String ROLLBACK = "ROLLBACK";
    public static final String RENAME = "RENAME";

    private BaseStatement statement;
    private List<String> options = new ArrayList<String>();
    private String command;
    private String newName;
    private String transactionId;
    private String settings;
    private String sql;
    private String connectionId;
    private Handler connection;

    public QueryContext(SqlDialectBase dialect) {
        super(dialect);
    }

    /**
     * The context of a request: its statement and text and, for a CACHE request, the table it
     * names and its WITH options.
     */
    public static QueryContext of(QueryRequest request) {
        BaseStatement statement = request.getStatement();
        QueryContext context = new QueryContext(statement == null ? null : statement.getDialect());
        context.statement = statement;
        context.sql = request.getText();
        if (request.getCacheTable() != null) {
            context.setTable(new TableRef(null, null, request.getCacheTable()));
        }
        context.options.addAll(request.getCacheOptions());
        return context;
    }

    /**
     * The statement the context runs, or null for a transaction command or a rename, which carry
     * none.
     */
    public BaseStatement getStatement() {
        return statement;
    }

    public void setStatement(BaseStatement statement) {
        this.statement = statement;
    }

    /**
     * The items of a clause of the statement: its columns, its table, its WHERE, GROUP BY,
     * HAVING or ORDER BY; empty where the statement has none.
     */
    public List getClause(ClauseType clause) {
        List<Object> items = new ArrayList<Object>();
        if (statement == null) {
            return items;
        }
        SelectListSource select = statement instanceof SelectListSource ? (SelectListSource) statement : null;
        switch (clause) {
        case COLUMNS:
            items.addAll(statement.getColumns());
            break;
        case TABLE:
            if (statement.getTable() != null) {
                items.add(statement.getTable());
            }
            break;
        case CRITERIA:
            if (statement.getCriteria() != null) {
                items.add(statement.getCriteria());
            }
            break;
        case GROUPBY:
            if (select != null && select.getGroupBy() != null) {
                items.addAll(select.getGroupBy());
            }
            break;
        case HAVING:
            if (select != null && select.getHaving() != null) {
                items.add(select.getHaving());
            }
            break;
        case ORDERBY:
            if (statement instanceof KeyMaterial && ((KeyMaterial) statement).getOrderBy() != null) {
                items.addAll(((KeyMaterial) statement).getOrderBy());
            }
            break;
        default:
            break;
        }
        return items;
    }

    /**
     * The command the context carries instead of a statement: BEGIN, COMMIT, ROLLBACK or RENAME;
     * null for none.
     */
    public void setCommand(String command) {
        this.command = command == null ? null : command.toUpperCase();
    }

    public boolean isBegin() {
        return BEGIN.equals(command);
    }

    public boolean isCommit() {
        return COMMIT.equals(command);
    }

    public boolean isRollback() {
        return ROLLBACK.equals(command);
    }

    public boolean isTransactionCommand() {
        return isBegin() || isCommit() || isRollback();
    }

    public boolean isRename() {
        return RENAME.equals(command);
    }

    /**
     * The name a RENAME gives the table.
     */
    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    /**
     * The transaction a BEGIN opens, a COMMIT or ROLLBACK ends, or a statement joins; null or
     * empty for a statement that runs in its own.
     */
    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * The WITH options of a CACHE statement, as written (TRUNCATE, DROPEXISTING, KEEPSCHEMA,
     * SCHEMAONLY).
     */
    public void setOptions(List<String> options) {
        this.options = options == null ? new ArrayList<String>() : new ArrayList<String>(options);
    }

    public boolean isSchemaOnly() {
        return hasOption("SCHEMAONLY");
    }

    public boolean isKeepSchema() {
        return hasOption("KEEPSCHEMA");
    }

    public boolean isDropExisting() {
        return hasOption("DROPEXISTING");
    }

    public boolean isTruncate() {
        return hasOption("TRUNCATE");
    }

    private boolean hasOption(String option) {
        for (String o : options) {
            if (option.equalsIgnoreCase(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The connection settings the daemon opens the statement's connection with.
     */
    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    /**
     * The SQL text of the statement.
     */
    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    /**
     * The handler already serving the statement's connection, or null for one to be opened.
     */
    public Handler getConnection() {
        return connection;
    }

    public void setConnection(Handler connection) {
        this.connection = connection;
    }

    @Override
    public Object clone() {
        QueryContext copy = new QueryContext(dialect);
        copy.copyFrom(this);
        copy.statement = statement;
        copy.options = new ArrayList<String>(options);
        copy.command = command;
        copy.newName = newName;
        copy.transactionId = transactionId;
        copy.settings = settings;
        copy.sql = sql;
        copy.connectionId = connectionId;
        copy.connection = connection;
        return copy;
    }
}
