package NorriTix;

/**
 * Pairs a session handle with its settings; neither can be reassigned after construction.
 */
public final class ConnectionContext2 {
	private final SessionHandle connection;
	private final AbstractKeyParameter settings;

	public ConnectionContext2(SessionHandle connection, AbstractKeyParameter settings) {
		this.connection = connection;
		this.settings = settings;
	}

	public SessionHandle getConnection() {
		return connection;
	}

	public AbstractKeyParameter getSettings() {
		return settings;
	}
}
