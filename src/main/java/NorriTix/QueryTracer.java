package NorriTix;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Traces the queries the engine runs to the Java log (logger NorriTix.QueryTracer, level FINE).
 */
public class QueryTracer {
    private static final Logger LOG = Logger.getLogger(QueryTracer.class.getName());

    /**
     * Traces the select list as the query writes it.
     */
    public static void traceColumns(ColumnDefList columns) throws Exception {
        if (LOG.isLoggable(Level.FINE)) {
            StringBuilder sb = new StringBuilder();
            for (Object c : columns) {
                sb.append(sb.length() > 0 ? ", " : "").append(SqlBuilder.create().render((AbstractKeyParameter) c));
            }
            LOG.fine("Columns: " + sb);
        }
    }
}
