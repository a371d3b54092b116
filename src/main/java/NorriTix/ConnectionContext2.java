package NorriTix;

/**
 * Pairs a client's session with its settings; neither can be reassigned after construction.
 */
public final class ConnectionContext2 {
	private final ClientSession connection;
	private final AbstractKeyParameter settings;

	public ConnectionContext2(ClientSession connection, AbstractKeyParameter settings) {
		this.connection = connection;
		this.settings = settings;
	}

	public ClientSession getConnection() {
		return connection;
	}

	public AbstractKeyParameter getSettings() {
		return settings;
	}
}
