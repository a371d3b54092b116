package NorriTix;

/**
 * Names of connection properties a session's commands read: the batch size, and the page size it
 * falls back to.
 */
final class ConnectionProperty {
    public static final String PRIMARY_SETTING = "BatchSize";
    public static final String FALLBACK_SETTING = "Pagesize";

    private ConnectionProperty() {
    }
}
