package NorriTix;

import java.util.Vector;

/**
 * A cookie is identified by name, domain and path. Value and expiry do not affect equality.
 */
public class Cookie extends CookieBase {
    // constants
	private static final String DOMAIN = "domain"; //$NON-NLS-1$
	private static final String EXPIRES = "expires"; //$NON-NLS-1$
	private static final String PATH = "path"; //$NON-NLS-1$
	private static final String SECURE = "secure"; //$NON-NLS-1$

	/**
	 * The argument is header text whose first field gives the name and value, and later fields the
	 * attributes. Returns null when it yields no fields. Parsed cookies are never marked discard.
	 */
	public static Cookie parse(String name) {
		HeaderField field = null;
		Vector fields = HeaderField.parseAll(name);
		Cookie cookie = null;
		if (fields.size() > 0) {
			field = (HeaderField) fields.elementAt(0);
			name = field.getName();
			String value = field.getValue();
			String expires = HeaderField.findValue(fields, EXPIRES);
			String domain = HeaderField.findValue(fields, DOMAIN);
			String path = HeaderField.findValue(fields, PATH);
			boolean secure = HeaderField.hasFlag(fields, SECURE);
			cookie = new Cookie(name, value, expires, domain, path, secure, false);
		}
		return cookie;
	}

    // cookie name
    private String name;

    // cookie value
	private String value;

    // cookie domain
    private String domain;

	// cookie expired timestamp
	private String expires;

	// cookie path
	private String path;

	// cookie secure flag
    private boolean secure;

	// cookie discard flag
	private boolean discard;

	public Cookie() {
		// Defaults every text field to empty and marks the cookie discard.
		this("", "", "", "", "", false, true); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
	}

    /**
     * @param name cookie's name
     * @param value cookie's value
     */
    public Cookie(String name, String value) {
        // Cookies built here are marked discard, unlike parsed ones.
        this(name, value, "", "", "", false, true); //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
    }

	/**
	 * @param name
	 * @param value
	 * @param expires
	 * @param domain
	 * @param path
	 * @param secure
	 * @param discard
	 */
	public Cookie(String name, String value, String expires, String domain, String path, boolean secure,
			boolean discard) {
		this.name = name;
		this.value = value;

		this.expires = expires;
		this.domain = domain;

		this.path = path;
		this.secure = secure;
		this.discard = discard;
	}

	/**
	 * get cookie name
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * get cookie value
	 * @return
	 */
	public String getValue() {
		return value;
	}

	/**
	 * get cookie expires timestamp
	 * @return
	 */
	public String getExpires() {
		return expires;
	}

    /**
	 * get cookie domain
	 * @return
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * get cookie path
	 * @return
	 */
	public String getPath() {
		return path;
	}

	/**
	 * get cookie secure flag
	 * @return
	 */
	public boolean isSecure() {
		return secure;
	}

	/**
	 * set cookie name
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * set cookie value
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * cookie discard flag
	 * @return
	 */
	public boolean isDiscard() {
		return discard;
	}

	/**
	 * compare cookie with the passed object
	 * @param obj
	 * @return
	 */
	public boolean equals(Object obj) {
		// A String matches on the name alone, ignoring domain and path.
		if (obj instanceof String) {
			return name.equals(obj);
		} else if (obj instanceof Cookie) {
			Cookie cookie = (Cookie) obj;
			// The value is not compared, so cookies differing only in value are equal.
			return name.equals(cookie.name) && domain.equals(cookie.domain) && path.equals(cookie.path);
		}

		return super.equals(obj);
	}

	/**
	 * return a hash code for this object
	 */
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * get cookie's string representation
	 */
	public String toString() {
		// Attributes are omitted, giving only the name=value pair, e.g. "sid=abc".
		return name + "=" + value; //$NON-NLS-1$
	}

	/**
	 * clone this cookie
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
