package NorriTix;

/**
 * A job ConnectionCache keeps: its key, the kind of statement that runs it (its name), the
 * statement, when it started, whether it is enabled and the rows it has counted.
 */
public class ConnectionEntry implements Cloneable {
    private static int counter;

    public final String key;
    public final String name;
    private final Object source;
    public final DateConverter started;
    public boolean enabled;
    public long count;

    public ConnectionEntry(AbstractRowSource source, DateConverter started) {
        this((Object) source, started);
    }

    public ConnectionEntry(StatementHandle source, DateConverter started) {
        this((Object) source, started);
    }

    private ConnectionEntry(Object source, DateConverter started) {
        synchronized (ConnectionEntry.class) {
            this.key = "JOB" + (++counter);
        }
        this.name = source.getClass().getSimpleName();
        this.source = source;
        this.started = started;
    }

    public Object getSource() {
        return source;
    }

    @Override
    public ConnectionEntry clone() {
        try {
            return (ConnectionEntry) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
