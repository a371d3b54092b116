/*
 * Mutable holder for user, password, token, auth URL, server, timeout and an enabled flag. The
 * text values sit in StringBuilderWrapper fields and are read and written as strings. By default
 * timeout is zero and enabled is false.
 */
package NorriTix;

public class ConnectionSettings implements Cloneable {
	private StringBuilderWrapper user = new StringBuilderWrapper();
	private StringBuilderWrapper password = new StringBuilderWrapper();
	private StringBuilderWrapper token = new StringBuilderWrapper();
	private StringBuilderWrapper authUrl = new StringBuilderWrapper();
	private StringBuilderWrapper server = new StringBuilderWrapper();
	private long timeout = 0L;
	private boolean enabled = false;

	public String getUser() {
		return this.user.getValue();
	}

	public String getPassword() {
		return this.password.getValue();
	}

	public String getToken() {
		return this.token.getValue();
	}
	
	public String getServer() {
		return this.server.getValue();
	}

	public String getAuthUrl() {
		return this.authUrl.getValue();
	}

	public long getTimeout() {
		return this.timeout;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setUser(String user) {
		this.user.setValue(user);
	}

	public void setPassword(String password) {
		this.password.setValue(password);
	}

	public void setToken(String token) {
		this.token.setValue(token);
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl.setValue(authUrl);
	}

	public void setServer(String server) {
		this.server.setValue(server);
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * super.clone copies field references, so a clone shares the same wrapper objects. A text
	 * setter on either copy then changes the value seen by both, while timeout and enabled are
	 * copied independently.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
