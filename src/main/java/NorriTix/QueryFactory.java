package NorriTix;

/**
 * Makes the command that runs a SQL text: a memory query, a local view statement, a CACHE
 * statement, a statement that changes a cached table (run on the cache), ALTER TABLE of the
 * provider's tables, or the query command that reads tables and calls procedures (through the
 * query cache with QueryCache).
 */
public class QueryFactory {
    /**
     * The command of the SQL text on the engine of the connection's properties.
     */
    public AbstractRowSource createRowSource(ConnectionProperties connection, int commandType, String sql) throws Exception {
        return create(connection.getEngine(), commandType, sql);
    }

    public AbstractRowSource create(ProviderConnection connection, int commandType, String sql) throws Exception {
        QueryRequest request = QueryRequest.parse(sql);
        BaseStatement statement = request.getStatement();
        AbstractRowSource command;
        if (request.getType() == OperationType.MEMORYQUERY) {
            command = new MemoryQueryStatement();
        } else if (request.getType() == OperationType.CACHE) {
            command = new CacheStatement(true);
        } else if ((statement instanceof InsertCommand || statement instanceof CreateTableCommand || statement instanceof InSubquery
                || statement instanceof AlterTableStatement) && DataTypeMapper.isCachedTable(connection, statement.getTable().getTableName())) {
            // statements that change a cached table run on the cache
            command = new CacheAwareStatement();
        } else if (statement instanceof AlterTableStatement) {
            command = new AlterTableOperation();
        } else if (statement instanceof CreateViewStatement || statement instanceof DropStatement) {
            command = new LocalViewUpdate();
        } else {
            command = new SchemaQueryHandler();
        }
        command.setConnection(connection);
        command.setCommandType(commandType);
        command.setQuery(request);
        // with QueryCache, SELECT results are kept in the query cache for that many seconds
        if (command instanceof SchemaQueryHandler && request.getType() == OperationType.SELECT && !StringUtils.isNullOrEmpty(connection.getProperty("QueryCache"))) {
            connection.getCacheManager().validateSettings();
            if (connection.getCacheManager().getQueryCacheLimit() > 0) {
                command = new QueryCacheCommand(command);
                command.setConnection(connection);
                command.setCommandType(commandType);
                command.setQuery(request);
            }
        }
        return command;
    }
}
