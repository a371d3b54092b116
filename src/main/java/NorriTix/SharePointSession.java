/*
 * Holds the SharePoint connection settings read from the context inputs and sends GET or POST
 * requests built from them, passing response data to a chunk callback. loadInputs must run before
 * request, since buildRequest reads the online flag, site URL, user, password and SSO settings it
 * stores. The session registers itself as listener of each HTTP session. Only onTransfer acts: it
 * appends body bytes, forwards them and keeps the last forwarding error for request to throw. The
 * sign-in cookies of the online edition are fetched once and kept for the session's life.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

public class SharePointSession implements ColumnSource {
    protected RSBContext context;
    protected ChunkCallback callback;

    private String siteUrl;

    private String user;

    private String password;

    private String ssoDomain;

    private boolean online;

    private boolean useSso;

    /**
     * Cookie header from the online sign-in, null until the first request that needs it.
     */
    private String onlineCookies;

    /**
     * Set by onTransfer when forwarding a chunk fails; request throws it on a 400 response that
     * came with no message.
     */
    private RSBException lastError;

    private ByteAccumulator parser = new ByteAccumulator();

    public SharePointSession(RSBContext context, ChunkCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Site URL, user and password are required and checked in that order, each failing with the
     * same message.
     */
    public void loadInputs() throws RSBException {
        String siteUrl = context.getInput("SiteURL");

        if (StringUtils.isNullOrEmpty(siteUrl)) {
            throw LocalizedMessages.newException("SharePointBase", "The user, password, or site URL cannot be empty.", new Object[0]);
        }
        setSiteUrl(siteUrl);

        String tmp = context.getInput("user");

        if (StringUtils.isNullOrEmpty(tmp)) {
            throw LocalizedMessages.newException("SharePointBase", "The user, password, or site URL cannot be empty.", new Object[0]);
        }
        setUser(tmp);

        tmp = context.getInput("password");

        if (StringUtils.isNullOrEmpty(tmp)) {
            throw LocalizedMessages.newException("SharePointBase", "The user, password, or site URL cannot be empty.", new Object[0]);
        }
        setPassword(tmp);

        tmp = context.getInput("SSODomain");

        if (!StringUtils.isNullOrEmpty(tmp)) {
            setSsoDomain(tmp);
        }
        
        tmp = context.getInput("edition");
        // Only the exact lowercase values "sharepointonline" and "online" select the online
        // edition.
        setOnline(!StringUtils.isNullOrEmpty(tmp) && (tmp.equals("sharepointonline") || tmp.equals("online")));

        tmp = context.getInput("UseSSO");
        setUseSso(StringUtils.toBoolean(tmp, false));
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        // Strips one trailing slash, so "/sites/a/" is kept as "/sites/a".
        if (!StringUtils.isNullOrEmpty(siteUrl) && siteUrl.endsWith("/")) {
            this.siteUrl = siteUrl.substring(
                0, siteUrl.length() - 1
            );
        } else {
            this.siteUrl = siteUrl;
        }
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setSsoDomain(String ssoDomain) {
        this.ssoDomain = ssoDomain;
    }

    public String getSsoDomain() {
        return ssoDomain;
    }

    public void setOnline(boolean isOnline) {
        this.online = isOnline;
    }

    public boolean isOnline() {
        return online;
    }

    public void setUseSso(boolean useSso) {
        this.useSso = useSso;
    }

    public boolean isUseSso() {
        return useSso;
    }

    public String getApiBase() {
        // Because setSiteUrl removes one trailing slash, this branch is taken only when the stored
        // URL still ends with one, as when it was set with two. A stored "/sites/a" gives
        // "/sites/a/_api/web".
        if (siteUrl.endsWith("/")) {
            return siteUrl + "_api/web";
        }
        return siteUrl + "/_api/web";
    }

    public void request(
        RSBContext context,
        String url, String method, String data) throws RSBException {

        ConnectionItem req = buildRequest(
            context, url
        );

        // The method is checked after the request is built, so an unsupported method still runs
        // buildRequest, including any online sign-in.
        if (!StringUtils.equalsIgnoreCase("GET", method) && !StringUtils.equalsIgnoreCase("POST", method)) {
            throw LocalizedMessages.newException("SharePoint Exception", "The " + method + " method is not supported.", new Object[0]);
        }
        HttpSession httpSession = new HttpSession(req);
        // Registering this session routes the transfer events to onTransfer and on to the
        // callback.
        httpSession.addListener(this);
        try {
            if (StringUtils.equalsIgnoreCase("GET", method)) {
                httpSession.execute(method);
            } else {
                httpSession.setBody(data);
                httpSession.execute("POST");
            }
        } catch (RSBException rsbe) {
            if (httpSession.getStatusCode() == 400) {
                // A 400 with an empty message is replaced by the error captured during the
                // transfer, if there is one.
                if (StringUtils.isNullOrEmpty(rsbe.getMessage()) && lastError != null) {
                    throw lastError;
                } else {
                    throw rsbe;
                }
            }
        } finally {
            if (httpSession != null) {
                httpSession.close();
            }
        }
    }

    /**
     * Encodes the array in place and returns the same array; null passes through.
     */
    public String[] encodeParams(String[] urlParams) {
        if (urlParams == null) return urlParams;
        for (int i = 0; i < urlParams.length; ++i) {
            // Encode spaces as %20 instead of +.
            urlParams[i] = StringUtils.replace(
                StringUtils.urlEncode(urlParams[i], false),
                "+", "%20"
            );
        }

        return urlParams;
    }

    private ConnectionItem buildRequest(
        RSBContext context,
        String url) throws RSBException {

        ConnectionItem req = new ConnectionItem(context.getInputItem());
        req.addConfig("SSLIncludeCertChain=True");

        // The authscheme input is matched case-insensitively and means none when absent. negotiate
        // adds Kerberos and NTLM fallback settings, and forms turns on form-based auth.
        String authMode = context.getInput("authscheme");
        String tmpVal = null;

        if (!StringUtils.isNullOrEmpty(authMode)) {
            authMode = authMode.toLowerCase();
        } else {
            authMode = "none";
        }

        if (authMode.equals("negotiate")) {
            req.addConfig("AllowNTLMFallback=True");
            req.addConfig("PreAuthenticate=True");
            req.addConfig("RetryErrorCodes=415");
            req.addConfig("AutoSetKerberosProps=true");
            tmpVal = context.getInput("kerberosrealm");
            if (!StringUtils.isNullOrEmpty(tmpVal))
                req.addConfig("KerberosRealm=" + tmpVal);

            tmpVal = context.getInput("kerberoskdc");
            if (!StringUtils.isNullOrEmpty(tmpVal))
                req.addConfig("KerberosKDC=" + tmpVal);
        } else if (authMode.equals("forms")) {
            req.addConfig("FormBasedAuth=True");
        }

        // These three inputs are added whatever the scheme, each only when non-empty.
        tmpVal = context.getInput("accesstoken");
        if (!StringUtils.isNullOrEmpty(tmpVal))
            req.addConfig("Authorization=" + tmpVal);

        tmpVal = context.getInput("kerberostoken");
        if (!StringUtils.isNullOrEmpty(tmpVal))
            req.addConfig("KerberosToken=" + tmpVal);

        tmpVal = context.getInput("kerberosspn");
        if (!StringUtils.isNullOrEmpty(tmpVal))
            req.addConfig("KerberosSPN=\"" + tmpVal + "\"");

        tmpVal = context.getInput("edition");
        // Redirects are followed only for the online edition with SSO on.
        if (!StringUtils.isNullOrEmpty(tmpVal) &&
        		(tmpVal.equals("sharepointonline") || tmpVal.equals("online")) &&
        		StringUtils.toBoolean(context.getInput("usesso"), false))
            req.addConfig("FollowRedirects=1");

        tmpVal = context.getInput("cookies");
        if (!StringUtils.isNullOrEmpty(tmpVal)) {
            // "*" asks siteCookies for the cookies of the siteurl input.
            if (tmpVal.equals("*")) {
                tmpVal = siteCookies(context.getInput("siteurl"));
            }

            // Only one cookie is added from the input, with the name and value as Cookie.parse
            // splits them.
            Cookie cookie = Cookie.parse(tmpVal);
            req.addCookie(cookie.getName(), cookie.getValue());
        } else if (online && StringUtils.isNullOrEmpty(context.getInput("accesstoken"))) {
            // The SharePoint Online sign-in, once per session: the site's cookies go with each request.
            if (onlineCookies == null) {
                // Takes the first string the sign-in returns; it is cached, so later requests of
                // this session reuse it without signing in again.
                onlineCookies = SharePointOnlineSignIn.signIn(context.getInputItem(), siteUrl, user, password, "", useSso, ssoDomain)[0];
            }
            // The header is split on semicolons and the spaces after them, and each pair at its
            // first '=': "a=1; b=x=y" gives a=1 and b=x=y.
            for (String pair : onlineCookies.split(";\\s*")) {
                req.addCookie(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }

        // Every request asks for verbose OData JSON.
        req.setHeader("Accept", "application/json; odata=verbose");
        req.setUrl(url);

        return req;
    }

    private static String getConnectionId(RSBContext context) throws RSBException {
        String connectionId = null;

        String useKeepAlive = context.getInput("usehttpkeepalive");
        // The connection id is returned only when keep-alive is on; otherwise the result is null.
        if (StringUtils.toBoolean(useKeepAlive, false)) {
            connectionId = context.getInput("connectionid");
        }

        return connectionId;
    }

    private static String siteCookies(String siteUrl) {
        if (StringUtils.isNullOrEmpty(siteUrl))
            return "";
        return "";
    }
    @Override
    public void onConnected(int type, String data) {
    }
    @Override
    public void onConnectionStatus(String context, int type, String data) {
    }
    @Override
    public void onDisconnected(int type, String data) {
    }
    @Override
    public void onEndTransfer(int type) {
    }
    @Override
    public void onError(int type, String data) {
    }
    @Override
    public void onHeader(String name, String mimeType) {
    }
    @Override
    public void onLog(int type, String chars, String data) {
    }
    @Override
    public void onRedirect(String type, boolean[] j) {
    }
    @Override
    public void onServerAuthentication(byte[] data, String type, String charset,String headers,boolean[] j) {
    }
    @Override
    public void onSslStatus(String data) {
    }
    @Override
    public void onCertificateInfo(String host, String port, String user, String password, String database, boolean usePooling) {
    }
	@Override
	public void onStartTransfer(int i) {
	}
	@Override
	public void onCertificateStatus(String cert, int flag, String algorithm) {
	}
	@Override
	public void onTransfer(int type, long offset, int length, byte[] bytes) {
		// Only transfer type 1 is handled, and other types are ignored. Each chunk is appended to
		// the accumulator, and what take() returns goes to the callback when one is set.
		if (type == 1) {
	        try {
	            parser.append(bytes);
	            if (callback != null) {
	                callback.onChunk(parser.take());
	            }
	        } catch (RSBException rsbe) {
	            // The error is kept instead of thrown out of the listener, so request can report
	            // it.
	            lastError = rsbe;
	        }
		}
	}
}
