package NorriTix;

/**
 * The values of the sync status table that come from the connection and the query rather than
 * from a stored row.
 */
final class StatusUtils {
    private StatusUtils() {
    }

    /**
     * The id of the replication: the cache table the query fills.
     */
    static String getReplicateId(QueryCommand query) {
        return query.getTable().getTableName();
    }

    /**
     * The id of a status row: the replication, its source and its destination.
     */
    static String buildId(String replicateId, String source, String destination) {
        return replicateId + "|" + StringUtils.defaultIfEmpty(source, "") + "|" + StringUtils.defaultIfEmpty(destination, "");
    }

    /**
     * The source the rows come from: the connection's catalog.
     */
    static String getSourceName(ConnectionProperties connection) {
        return connection.getCatalog();
    }

    /**
     * Where in the source they come from: the connection's schema.
     */
    static String getDestinationName(ConnectionProperties connection) {
        return connection.getSchema();
    }

    static String getAccountName(ConnectionProperties connection) {
        return getSourceName(connection);
    }

    static String getCatalog(ConnectionProperties connection) {
        return getDestinationName(connection);
    }

    /**
     * The statement of the query, parsed.
     */
    static QueryRequest toStatement(QueryCommand query) throws Exception {
        return QueryRequest.parse(query.getSql());
    }

    /**
     * The statement written back as SQL text.
     */
    static String toSql(QueryRequest statement) throws Exception {
        return SqlBuilder.create().append(statement.getStatement()).getSql();
    }

    /**
     * The query text as the status table keeps it: runs of white space made one space.
     */
    static String encodeQuery(String sql) {
        return sql.trim().replaceAll("\\s+", " ");
    }
}
