/*
 * Holds firewall connection settings and keeps them fixed while the connection is open. Once
 * setConnected(true) is called, the setters for authorization, host, password, port, type, user
 * and auto-detect throw ArchiveException with code 211. Setting the user or password rebuilds the
 * authorization from both values, and setting a type can supply a default port. equals compares
 * every setting except the connected flag.
 */
package NorriTix;

/**
 * Firewall connection settings.
 */
public class FirewallSettings extends SettingsBase {
	/**
	 * Lock flag checked by the guarded setters; only setConnected changes it.
	 */
	private boolean connected = false;
	/**
	 * These default to empty, and the null-safe setters map null back to empty, so
	 * updateAuthorization and equals can call methods on them.
	 */
	private String authorization = "", host = "", password = "";
	private int port = 0, type = 0;
	private String user = "";
	private boolean autoDetect = false;
	private String autoConfigUrl = "";
	private String autoConfigScript = "";
	private boolean enabled = true;

	/**
	 * Firewall's Authorization, this is encoded from the user name and
	 * password. Returns empty string ("") if none.
	 *
	 * @return (String)
	 */
	public String getAuthorization() {
		return authorization;
	}

	/**
	 * Firewall's Host. Returns empty string ("") if none.
	 *
	 * @return (String)
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Firewall's Password. Returns empty string if none.
	 *
	 * @return (String)
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Firewall's Port. Returns 0 if none.
	 *
	 * @return (int)
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Returns Firewall's Type.
	 *
	 * @return (int)
	 */
	public int getType() {
		return type;
	}

	/**
	 * Firewall's User. Returns empty string ("") if none.
	 *
	 * @return (String)
	 */
	public String getUser() {
		return user;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * This value specifies whether to auto detect the proxy settings or not.
	 */
	public boolean isAutoDetect(){
		return this.autoDetect;
	}

	public String getAutoConfigUrl(){
		return this.autoConfigUrl;
	}

	public String getAutoConfigScript(){
		return this.autoConfigScript;
	}
	/**
	 * A value set here lasts only until the next setUser or setPassword call, which recomputes it.
	 */
	public void setAuthorization(String value) throws ArchiveException {
		if (connected) {
			throw new ArchiveException(
					211,
					"Cannot change Firewall Authorization while connected.");
		}
			authorization = (value != null) ? value : "";
	}

	public void setHost(String value) {
		if (connected) {
			throw new ArchiveException(
					211,
					"Cannot change Firewall Host while connected.");
		}
		host = (value != null) ? value : "";
	}

	public void setPassword(String value) {
		if (connected) {
			throw new ArchiveException(
					211,
					"Cannot change Firewall Password while connected.");
		}
		password = (value != null) ? value : "";
		updateAuthorization();
	}

	public void setPort(int value) {
		if (connected) {
			throw new ArchiveException(
					211,
					"Cannot change Firewall Port while connected.");
		}
		port = value;
	}

	/**
	 * Port 0 counts as unset. setType(1) then gives port 80 and any other nonzero type gives 1080,
	 * while a port already set, or type 0, leaves the port alone.
	 */
	public void setType(int value) {
		if (connected) {
			throw new ArchiveException(
					211,
					"Cannot change Firewall Type while connected.");
		}
		type = value;
		if ((this.port == 0) && (value != 0)) {
			this.port = (value == 1) ? 80 : 1080;
		}
	}

	public void setUser(String value) {
		if (connected) {
			throw new ArchiveException(
					211,
					"Cannot change Firewall User while connected.");
		}
		user = (value != null) ? value : "";
		updateAuthorization();
	}

	/**
	 * The platform check runs before the lock check, so enabling auto-detect on an unsupported
	 * platform fails with code 702 even while connected. Disabling skips the platform check.
	 */
	public void setAutoDetect(boolean value) {
		if (value && !ByteUtils.isSupported (
				BaseComponent.platform)) {
			throw new ArchiveException(
					702,
					"Automatic firewall detection functionality is not available in android.");
		}
		if (connected) {
			throw new ArchiveException(
					211,
					"Cannot change Firewall AutoDetect while connected.");
		}
		this.autoDetect = value;
	}
	/**
	 * Unlike the setters above, this and setAutoConfigScript ignore the connected lock and store
	 * the value as given.
	 */
	public void setAutoConfigUrl(String value){
		this.autoConfigUrl = value;
	}
	public void setAutoConfigScript(String value){
		this.autoConfigScript = value;
	}
	/**
	 * With both user and password empty the authorization is cleared. Otherwise "user:password" is
	 * encoded as UTF-8 bytes through EncoderCore format 1 with no line ending, and the output
	 * bytes are read back as ISO-8859-1. Example: user "bob" with an empty password encodes
	 * "bob:".
	 */
	private void updateAuthorization() {
		if ((user.length() == 0) && (password.length() == 0)) {
			this.authorization = "";
			return;
		}
		EncoderCore encoder = new EncoderCore(null, new Object());
		encoder.setFormat(1);
		encoder.setLineEnd("");
		encoder.setInputData(ByteUtils.toBytes(user + ":" + password, java.nio.charset.StandardCharsets.UTF_8));
		try {
			encoder.flushBuffer();
		} catch (ArchiveException e) {
		}

		this.authorization = ByteUtils.newString(encoder.getOutputData(), "ISO-8859-1");
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Not guarded by the connected lock.
	 */
	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void setConnected(boolean value) {
		connected = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FirewallSettings)) {
			return false;
		}

		FirewallSettings fw = (FirewallSettings) o;
		// The connected flag is left out, so the same settings compare equal before and after
		// connecting.
		return authorization.equals(fw.authorization) && host.equals(fw.host)
				&& password.equals(fw.password) && user.equals(fw.user) &&  autoConfigUrl.equals(fw.autoConfigUrl) &&
				autoConfigScript.equals(fw.autoConfigScript) && this.autoDetect == fw.autoDetect
				&& port == fw.port && type == fw.type && enabled == fw.enabled;
	}
}
