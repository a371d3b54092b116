package NorriTix;

import java.security.MessageDigest;
import java.util.List;

/**
 * A SELECT of a connection with QueryCache set to a number of seconds: its rows are kept in the
 * query cache database (SQLite in memory, or at QueryCacheLocation), and the same query with the
 * same parameters is answered from there until they are that many seconds old.
 */
public class QueryCacheCommand extends AbstractRowSource {
    private final AbstractRowSource command;

    public QueryCacheCommand(AbstractRowSource command) {
        this.command = command;
    }

    @Override
    public void setParameters(ParameterList parameters) {
        super.setParameters(parameters);
        command.setParameters(parameters);
    }

    @Override
    protected void initialize() throws Exception {
        command.initialize();
    }

    @Override
    protected ExecutionOptions buildResult() throws Exception {
        QueryCacheManager manager = connection.getCacheManager();
        LocalCache cache = connection.getQueryCache();
        StringBuilder key = new StringBuilder(request.getText());
        for (int i = 0; i < parameters.size(); i++) {
            key.append('\0').append(parameters.get(i).getValue());
        }
        StringBuilder table = new StringBuilder("QUERY_");
        for (byte b : MessageDigest.getInstance("SHA-1").digest(key.toString().getBytes("UTF-8"))) {
            table.append(String.format("%02x", b));
        }
        String name = table.toString();
        java.sql.Timestamp stored = cache.getLastRunTime(name);
        if (stored == null || System.currentTimeMillis() - stored.getTime() >= manager.getQueryCacheLimit() * 1000L) {
            ExecutionOptions rows = command.transform(command.buildResult());
            try {
                cache.store(name, rows, List.of("DROPEXISTING"));
            } finally {
                rows.close();
            }
        }
        return cache.read(name);
    }
}
