/*
 * Holds one request's access key, secret key and session token in StringBuilderWrapper fields,
 * plus limit and offset. The constructor creates the three wrappers before calling reset, which
 * empties them and sets both numbers to 0.
 */
package NorriTix;

public class RequestState implements Cloneable {
	private StringBuilderWrapper accessKey;
	private StringBuilderWrapper secretKey;
	private StringBuilderWrapper sessionToken;
	private int limit;
	private int offset;

	public RequestState() {
		accessKey = new StringBuilderWrapper();
		secretKey = new StringBuilderWrapper();
		sessionToken = new StringBuilderWrapper();
		reset();
	}

	public void reset() 
	{
		this.limit = 0;
		this.offset = 0;
		this.accessKey.clear();
		this.secretKey.clear();
		this.sessionToken.clear();
	}

	public String getAccessKey() {
		return this.accessKey.getValue();
	}

	public void setAccessKey(String accessKey) {
		this.accessKey.setValue(accessKey);
	}

	public String getSecretKey() {
		return this.secretKey.getValue();
	}

	public void setSecretKey(String secretKey) {
		this.secretKey.setValue(secretKey);
	}

	public String getSessionToken() {
		return this.sessionToken.getValue();
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken.setValue(sessionToken);
	}

	public int getLimit() {
		return this.limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getOffset() {
		return this.offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * super.clone copies fields shallowly, so a clone shares the three wrapper objects with the
	 * original, and setting a key on either changes both. Limit and offset are copied.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
