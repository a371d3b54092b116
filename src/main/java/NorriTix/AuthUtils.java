package NorriTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Provides authentication helpers built on top of the connector's HTTP and XML utilities.
 */
public class AuthUtils {

    /**
     * Constants for the AWS request flows.
     */
    private static final String WEBSERVICES_URN = "urn:amazon:webservices";
    private static final String STS_API_VERSION = "2011-06-15";
    private static final String REDSHIFT_API_VERSION = "2012-12-01";
    private static final String REDSHIFT_SERVICE = "redshift";
    private static final String STS_SERVICE = "sts";
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";

    /**
     * Acquires a legacy SharePoint Online cookie without an SSO domain.
     *
     * @param username Tenant sign-in name.
     * @param password Tenant sign-in secret.
     * @param url Source site or service URL.
     * @param item Current command context used for proxy and logging inputs.
     * @return SharePoint cookie header value.
     */
    public static String getSharePointCookie(String username, String password, String url, RSBItem item) throws RSBException {
        return getSharePointCookie(username, password, url, "", item);
    }

    /**
     * Acquires a legacy SharePoint Online cookie for a tenant, optionally through an SSO domain.
     *
     * @param username Tenant sign-in name.
     * @param password Tenant sign-in secret.
     * @param url Source site or service URL.
     * @param ssoDomain SSO domain passed to the request when set.
     * @param item Current command context used for proxy and logging inputs.
     * @return SharePoint cookie header value.
     */
    public static String getSharePointCookie(String username, String password, String url, String ssoDomain, RSBItem item) throws RSBException {
        String cookie = "";
        // Build the request container and apply the proxy and firewall settings.
        HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
        applyProxySettings(requestBuilder, item);

        String logFile = item.getAttr("logfile");

        // Trim the URL to its host root.
        if (url.lastIndexOf('/') > 9){
            url = url.substring(0, (url.substring(9).indexOf('/') + 9));
        }

        requestBuilder.param("UserAgent=" + "Sample Connector Engine - www.vendor.example - Accepts: gzip");
        requestBuilder.setUsername(StringUtils.clean(username));
        requestBuilder.setPassword(StringUtils.clean(password));
        requestBuilder.setUrl(url);
        requestBuilder.setRedirects(0);

        // Resolve the STS and UserRealm endpoints for the host's environment.
        String hostname = StringUtils.extractHost(url);
        String environment = AzureEndpoints.environmentFromHost(hostname);
        String stsAuthUrl = AzureEndpoints.rst2Url(environment);
        String userRealmUrl = AzureEndpoints.userRealmUrl(environment);
        requestBuilder.setAuthUrl(stsAuthUrl);
        requestBuilder.param("UserRealm=" + userRealmUrl);
        if(!StringUtils.isNullOrEmpty(ssoDomain)){
            requestBuilder.param("SSODomain=" + ssoDomain);
        }

        try{
            requestBuilder.send();
            cookie = requestBuilder.param("SPOnlineCookie");
        }finally {
            // Mirror raw exchanges into the shared logger for easier troubleshooting.
            if(!StringUtils.isNullOrEmpty(logFile)){
                ArrayList<String> sensitiveUrls  = null;
                String sensitiveUrlParams = item.getAttr("sensitiveurlparams");
                if(!StringUtils.isNullOrEmpty(sensitiveUrlParams)){
                    sensitiveUrls =  new ArrayList<String>(Arrays.asList(StringUtils.splitList(sensitiveUrlParams, true)));
                }
                if(sensitiveUrls == null){
                    sensitiveUrls = new ArrayList<String>();
                }
                Logger.forFile(logFile).log(4, "[Request] {0}",new String[]{StringUtils.maskSensitive(sensitiveUrls, requestBuilder.param("rawrequest"),"xml",true)});
                Logger.forFile(logFile).log(4, "[Response] {0}",new String[]{requestBuilder.param("rawresponse")});
            }
        }

        return cookie;
    }

    /**
     * Applies the shared proxy and SSL settings used by authentication requests.
     *
     * @param requestBuilder Request builder for the pending authentication call.
     * @param item Current command context or connection settings.
     */
    private static void applyProxySettings(HttpRequestBuilder requestBuilder, RSBItem item) throws RSBException {
        if(!StringUtils.isNullOrEmpty(item.getAttr("proxy_server"))){
            requestBuilder.setProxyServer(item.getAttr("proxy_server"));
            if(!StringUtils.isNullOrEmpty(item.getAttr("proxy_port"))){
                requestBuilder.setProxyPort(StringUtils.toInt(item.getAttr("proxy_port"), 80));
            }
            if(!StringUtils.isNullOrEmpty(item.getAttr("proxy_user"))){
                requestBuilder.setProxyUser(item.getAttr("proxy_user"));
            }
            if(!StringUtils.isNullOrEmpty(item.getAttr("proxy_password"))){
                requestBuilder.setProxyPassword(item.getAttr("proxy_password"));
            }
            if(!StringUtils.isNullOrEmpty(item.getAttr("proxy_authscheme"))){
                String authScheme = item.getAttr("proxy_authscheme").toLowerCase();
                if(authScheme.equals("basic")){
                    requestBuilder.setAuthScheme(0);
                }else if(authScheme.equals("digest")){
                    requestBuilder.setAuthScheme(1);
                }else if(authScheme.equals("proprietary")){
                    requestBuilder.setAuthScheme(2);
                }else if(authScheme.equals("none")){
                    requestBuilder.setAuthScheme(3);
                }else if(authScheme.equals("ntlm")){
                    requestBuilder.setAuthScheme(4);
                }
            }
            if(!StringUtils.isNullOrEmpty(item.getAttr("proxy_ssltype"))){
                String sslType = item.getAttr("proxy_ssltype").toLowerCase();
                if(sslType.equals("always")){
                    requestBuilder.setProxySslType(1);
                }else if(sslType.equals("auto")){
                    requestBuilder.setProxySslType(0);
                }else if(sslType.equals("never")){
                    requestBuilder.setProxySslType(2);
                }else if(sslType.equals("tunnel")){
                    requestBuilder.setProxySslType(3);
                }
            }
        }
        if(!StringUtils.isNullOrEmpty(item.getAttr("firewall_server"))){
            requestBuilder.param("FirewallHost=" + item.getAttr("firewall_server"));
            if(!StringUtils.isNullOrEmpty(item.getAttr("firewall_port"))){
                requestBuilder.param("FirewallPort=" + item.getAttr("firewall_port"));
            }
            if(!StringUtils.isNullOrEmpty(item.getAttr("firewall_user"))){
                requestBuilder.param("FirewallUser=" + item.getAttr("firewall_user"));
            }
            if(!StringUtils.isNullOrEmpty(item.getAttr("firewall_password"))){
                requestBuilder.param("FirewallPassword=" + item.getAttr("firewall_password"));
            }
            if(!StringUtils.isNullOrEmpty(item.getAttr("firewall_type"))){
                String firewallType = item.getAttr("firewall_type").toLowerCase();
                if(firewallType.equals("none")){
                    requestBuilder.param("FirewallType=0");
                }else if(firewallType.equals("tunnel")){
                    requestBuilder.param("FirewallType=1");
                }else if(firewallType.equals("socks4")){
                    requestBuilder.param("FirewallType=2");
                }else if(firewallType.equals("socks5")){
                    requestBuilder.param("FirewallType=3");
                }
            }
        }
        String sslCert = item.getAttr("sslcert");
        if(!StringUtils.isNullOrEmpty(sslCert)){
            if(sslCert.equals("*")){
                requestBuilder.param("AcceptAnyServerCert=true");
            }else{
                requestBuilder.setSslCert(item.getAttr("sslcert"));
            }
        }
    }

    /**
     * Acquires the cookies of the legacy IDCRL flow.
     *
     * @param username Tenant sign-in name.
     * @param password Tenant sign-in secret.
     * @param url Source site or service URL.
     * @param ssoDomain SSO domain used for the UserRealm lookup when set.
     * @param extendLife Whether the token is requested through the realm's STS.
     * @param item Current command context used for proxy, timeout, and logging inputs.
     * @return Cookie header value.
     */
    public static String getIdcrlCookies(String username, String password, String url, String ssoDomain, boolean extendLife, RSBItem item) throws RSBException {
        // Derive the STS and UserRealm URLs from the host's environment.
        ConnectionItem connectionItem = new ConnectionItem(item);
        String hostname = StringUtils.extractHost(url);
        String environment = AzureEndpoints.environmentFromHost(hostname);
        String userRealmUrl =AzureEndpoints.userRealmUrl(environment);
        String stsAuthUrl= AzureEndpoints.rst2Url(environment);

        String idcrlType = "";
        String endpoint = "";
        String serviceTarget = "";
        String servicePolicy = "";
        String fullUrl ="https://" + hostname;
        String baseUrl = fullUrl;

        HttpExecutor httpExecutor = new HttpExecutor();
        // Resolve the realm's STS URL from UserRealm before touching the target site.
        String realmStsUrl = requestRealmStsUrl(ssoDomain, username, userRealmUrl, connectionItem, httpExecutor, extendLife);

        // Probe the site to read the IDCRL challenge.
        connectionItem.setUrl(fullUrl);
        HttpSession httpSession = new HttpSession(connectionItem);
        Throwable throwable = null;
        try{
            try {
                connectionItem.setHeader("X-IDCRL_ACCEPTED", "t");
                httpSession.open();
            } catch (Exception e) {
                // The error is kept for the message below; only the response headers are used.
                throwable = e;
            }
            // Parse the WWW-Authenticate header into the type, endpoint, and policy fields used by the next requests.
            String[] wwwAuthenticate = parseWwwAuthenticate(httpSession.getResponseHeaders());
            if (wwwAuthenticate.length > 0) {
                for (int i = 0; i < wwwAuthenticate.length; i++) {
                    String[] keyValue = StringUtils.split(wwwAuthenticate[i].trim(), false, "=");
                    if (keyValue.length == 2) {
                        String name = keyValue[0];
                        String value = StringUtils.unquote(keyValue[1], true);
                        if (name.equalsIgnoreCase("IDCRL TYPE")) {
                            idcrlType = value;
                        } else if (name.equalsIgnoreCase("ENDPOINT")) {
                            endpoint = value;
                        } else if (name.equalsIgnoreCase("ROOTDOMAIN")) {
                            serviceTarget = value;
                        } else if (name.equalsIgnoreCase("POLICY")) {
                            servicePolicy = value;
                        }
                    }
                }
            }
        }finally {
            httpSession.close();
        }
        // Every field of the challenge is needed by the following requests.
        if (!idcrlType.equalsIgnoreCase("BPOSIDCRL") ||
                endpoint.length() == 0 ||
                serviceTarget.length() == 0 ||
                servicePolicy.length() == 0 ){
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Cannot extract required information from IDCRL header.");
            errorMessage.append(", IdcrlType=").append(idcrlType);
            errorMessage.append(", ServicePolicy=").append(servicePolicy);
            errorMessage.append(", ServiceTarget=").append(serviceTarget);
            errorMessage.append(", Endpoint=").append(endpoint);
            if(throwable != null){
                errorMessage.append(" InnerException:").append(StringUtils.describe(throwable));
            }
            throw new RSBException("500", errorMessage.toString(), throwable);
        }

        // Make the relative BPOS endpoint absolute.
        if(baseUrl.endsWith("/")){
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        String fullEndpoint = baseUrl + endpoint;

        // Request the security token directly, or through the realm's STS when extendLife is set.
        connectionItem.setUrl("");
        String samlResponse = null;
        if(!extendLife){
            DateConverter dateConverter = new DateConverter();
            String dateFormat = "yyyy-MM-dd'T'HH:mm:sszzz";
            String created = dateConverter.format(dateFormat);
            dateConverter.addMinutes(5);
            String expires = dateConverter.format(dateFormat);

            StringBuilder requestPayloadBuilder = new StringBuilder();
            requestPayloadBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            requestPayloadBuilder.append("\r\n<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\" ");
            requestPayloadBuilder.append("\r\n    xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" ");
            requestPayloadBuilder.append("\r\n    xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\" ");
            requestPayloadBuilder.append("\r\n    xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" ");
            requestPayloadBuilder.append("\r\n    xmlns:wsa=\"http://www.w3.org/2005/08/addressing\" ");
            requestPayloadBuilder.append("\r\n    xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">");
            requestPayloadBuilder.append("\r\n  <S:Header>");

            //for IDCRL
            requestPayloadBuilder.append("\r\n    <wsa:Action S:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</wsa:Action>");
            requestPayloadBuilder.append("\r\n    <wsa:To S:mustUnderstand=\"1\">").append(escapeXml(stsAuthUrl)).append("</wsa:To>");
            requestPayloadBuilder.append("\r\n    <ps:AuthInfo xmlns:ps=\"http://schemas.microsoft.com/LiveID/SoapServices/v1\" Id=\"PPAuthInfo\">");
            requestPayloadBuilder.append("\r\n      <ps:BinaryVersion>5</ps:BinaryVersion>");
            requestPayloadBuilder.append("\r\n      <ps:HostingApp>Managed IDCRL</ps:HostingApp>");
            requestPayloadBuilder.append("\r\n    </ps:AuthInfo>");


            requestPayloadBuilder.append("\r\n    <wsse:Security>");
            requestPayloadBuilder.append("\r\n      <wsse:UsernameToken wsu:Id=\"user\">");
            requestPayloadBuilder.append("\r\n         <wsse:Username>").append(escapeXml(username)).append("</wsse:Username>");
            requestPayloadBuilder.append("\r\n        <wsse:Password>").append(escapeXml(password)).append("</wsse:Password>");
            requestPayloadBuilder.append("\r\n      </wsse:UsernameToken>");
            requestPayloadBuilder.append("\r\n      <wsu:Timestamp Id=\"Timestamp\">");
            requestPayloadBuilder.append("\r\n        <wsu:Created>").append(created).append("</wsu:Created>");
            requestPayloadBuilder.append("\r\n        <wsu:Expires>").append(expires).append("</wsu:Expires>");
            requestPayloadBuilder.append("\r\n      </wsu:Timestamp>");
            requestPayloadBuilder.append("\r\n    </wsse:Security>");
            requestPayloadBuilder.append("\r\n  </S:Header>");
            requestPayloadBuilder.append("\r\n  <S:Body>");
            requestPayloadBuilder.append("\r\n    <wst:RequestSecurityToken xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\" Id=\"RST0\">");
            requestPayloadBuilder.append("\r\n      <wst:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</wst:RequestType>");
            requestPayloadBuilder.append("\r\n      <wsp:AppliesTo>");
            requestPayloadBuilder.append("\r\n        <wsa:EndpointReference>");
            requestPayloadBuilder.append("\r\n          <wsa:Address>").append(escapeXml(serviceTarget)).append("</wsa:Address>");
            requestPayloadBuilder.append("\r\n        </wsa:EndpointReference>");
            requestPayloadBuilder.append("\r\n      </wsp:AppliesTo>");
            requestPayloadBuilder.append("\r\n      <wsp:PolicyReference URI=\"").append(escapeXml(servicePolicy)).append("\"></wsp:PolicyReference>");
            requestPayloadBuilder.append("\r\n    </wst:RequestSecurityToken>");
            requestPayloadBuilder.append("\r\n  </S:Body>");
            requestPayloadBuilder.append("\r\n</S:Envelope>");

            connectionItem.setContentType("application/soap+xml; charset=utf-8");
            HttpSession securityTokenSession = new HttpSession(connectionItem);
            securityTokenSession.setBody(requestPayloadBuilder.toString());
            //IDCRL uses fixed URL.
            connectionItem.setUrl(stsAuthUrl);
            connectionItem.setAuthRequired(true);
            samlResponse = httpExecutor.execute(securityTokenSession, "POST");
            connectionItem.setAuthRequired(false);
        }else{
            String responseString = requestSecurityToken(connectionItem, realmStsUrl, "urn:federation:MicrosoftOnline", username, password);
            samlResponse = requestSamlCookies(connectionItem, responseString, stsAuthUrl, serviceTarget, servicePolicy);
        }

        // Exchange the BPOS binary security token for the site's cookies.
        return buildBposCookies(connectionItem, samlResponse, fullEndpoint);
    }

    /**
     * Acquires the federated sign-in cookies and their expiry.
     *
     * @param username Tenant sign-in name.
     * @param password Tenant sign-in secret.
     * @param url Source site or service URL.
     * @param item Current command context used for proxy, timeout, and logging inputs.
     * @param stsAuthUrl STS endpoint the token request is sent to.
     * @param launcherUrl Address the security token is requested for.
     * @return Array containing the cookie header value and expiry timestamp.
     */
    public static String[] getFederatedTokens(String username, String password, String url, RSBItem item, String stsAuthUrl, String launcherUrl) throws RSBException {
        // Acquire the security token first, then post it to the site's sign-in endpoint.
        ConnectionItem connectionItem = new ConnectionItem(item);
        String hostname = StringUtils.extractHost(url);

        String baseUrl = "https://" + hostname;
        connectionItem.setUrl(baseUrl);

        String responseString = requestSecurityToken(connectionItem, stsAuthUrl, launcherUrl, username, password);
        String[] cookieAndExpires = fetchWsSignInCookies(connectionItem, baseUrl, responseString);

        // Return the cookie string and expiry as a flat tuple.
        return new String[]{cookieAndExpires[0], cookieAndExpires[1]};
    }


    /**
     * Requests a UserRealm response and extracts the tenant-specific STS URL.
     *
     * @param ssoDomain SSO domain used for the login value when set.
     * @param username Tenant sign-in name.
     * @param userRealmUrl UserRealm endpoint to query.
     * @param connectionItem Connection item used for the HTTP request.
     * @param httpExecutor HTTP executor used to send the request.
     * @param extendLife Whether the STS URL is required and returned.
     * @return STS authentication URL, or an empty string when extendLife is false.
     */
    private static String requestRealmStsUrl(String ssoDomain, String username, String userRealmUrl, ConnectionItem connectionItem, HttpExecutor httpExecutor, boolean extendLife) throws RSBException {

        String stsAuthUrl = "";
        if(StringUtils.isNullOrEmpty(username)){
            throw new RSBException("500", "Username is empty, please check your credentials.");
        }
        // Build the login=user&xml=1 form body, using a dummy mailbox in the SSO domain when one is set.
        StringBuilder userRealmBody = new StringBuilder();
        userRealmBody.append("login=");
        if(StringUtils.isNullOrEmpty(ssoDomain)){
            userRealmBody.append(username);
        }else{
            userRealmBody.append("dummy@").append(ssoDomain);
        }
        userRealmBody.append("&xml=1");

        // Post the UserRealm request.
        connectionItem.setContentType("application/x-www-form-urlencoded");
        connectionItem.setUrl(userRealmUrl);
        HttpSession httpSession = new HttpSession(connectionItem);
        httpSession.setBody(userRealmBody.toString());
        String response = httpExecutor.execute(httpSession, "POST");

        // Parse the XML reply and extract STSAuthURL only when the caller needs it.
        XmlParser xmlParser = new XmlParser();
        xmlParser.reset();
        xmlParser.parse(response);
        String xpath = "/RealmInfo/STSAuthURL/";
        if(!xmlParser.exists(xpath) && extendLife){
            throw new RSBException("500", "Unrecognized response when getting SharePoint online SSO authentication URL, please check your credentials.");
        }
        if(extendLife){
            xmlParser.select(xpath);
            stsAuthUrl = xmlParser.getValue();
        }
        return stsAuthUrl;
    }

    /**
     * Requests temporary Redshift database credentials for a cluster.
     *
     * @return Cluster credentials returned by Redshift.
     */
    public static ClusterCredentials getClusterCredentials(String dbName, String dbUser, String clusterIdentifier, NameSlots slots, RSBItem item) throws Exception{
        ConnectionItem connectionItem = new ConnectionItem(item);
        HttpSession session = new HttpSession(connectionItem);
        String logFile = item.getAttr("logfile");

        if(StringUtils.isNullOrEmpty(clusterIdentifier) || StringUtils.isNullOrEmpty(dbUser)){
            if(!StringUtils.isNullOrEmpty(logFile)) {
                Logger.forFile(logFile).log(2, "The DbUser or clusterIdentifier is empty.");
            }
            throw new RSBException("AuthUtils","The DbUser or clusterIdentifier is empty.");
        }
        session.setField("ClusterIdentifier", clusterIdentifier);
        session.setField("DbUser", dbUser);
        String autoCreate = item.getAttr("AutoCreate");
        if (!StringUtils.isNullOrEmpty(autoCreate)) {
            session.setField("AutoCreate", StringUtils.toLower(StringUtils.toBoolean(autoCreate, false) + ""));
        }
        if(!StringUtils.isNullOrEmpty(dbName)){
            session.setField("DbName", dbName);
        }
        String durationSeconds = item.getAttr("DurationSeconds");
        if (!StringUtils.isNullOrEmpty(durationSeconds)) {
            session.setField("DurationSeconds", StringUtils.toInt(durationSeconds, 900) + "");
        }
        int dbGroupCount = item.getAttrCount("DbGroups");
        if(dbGroupCount > 0){
            for(int i = 0 ; i < dbGroupCount ; i++){
                session.setField("DbGroups.DbGroup." + (i + 1), item.getAttr("DbGroups", i));
            }
        }
        session.setField("Action", "GetClusterCredentials");
        session.setField("Version", REDSHIFT_API_VERSION);
        // Derive the Redshift endpoint from the configured server hostname.
        String server = item.getAttr("server");
        if(StringUtils.isNullOrEmpty(server)) {
            if(!StringUtils.isNullOrEmpty(logFile)) {
                Logger.forFile(logFile).log(2, "The server is empty.");
            }
            throw new RSBException("AuthUtils","The server is empty.");
        }
        String regionalEndpoint = buildRegionalEndpoint(REDSHIFT_SERVICE, getAwsRegion(server)) ;

        connectionItem.setUrl(regionalEndpoint);
        connectionItem.setContentType(FORM_CONTENT_TYPE);
        // Sign the request with an AWS SigV4 Authorization header.
        signRequest(connectionItem, session, "POST", REDSHIFT_SERVICE, slots, logFile);
        ClusterCredentials credentials = null;
        XmlParser xmlParser = new XmlParser(null);
        HttpExecutor httpExecutor = new HttpExecutor();
        String response;
        try {
            response = httpExecutor.execute(session,"POST");
        } catch (Exception e) {
            // Use the executor's error body when one is available.
            String errorBody = httpExecutor.getErrorBody();
            if ( StringUtils.isNullOrEmpty(errorBody)) {
                errorBody =  StringUtils.describe(e);
            } else {
                //Get summarized errorBody.This is for Logger.
                errorBody = parseErrorResponse(errorBody);
            }
            if(!StringUtils.isNullOrEmpty(logFile)) {
                Logger.forFile(logFile).log(2, "Executing GetClusterCredentials request is failed. " + errorBody);
            }
            throw new RSBException("AuthUtils", "Executing GetClusterCredentials request is failed. " + errorBody, e);
        }finally {
            session.close();
        }
        xmlParser.parse(response);

        credentials = new ClusterCredentials();
        credentials.dbUser = getRequiredXmlValue(xmlParser, "/GetClusterCredentialsResponse/GetClusterCredentialsResult/DbUser", logFile);
        credentials.expiration = DateConverter.parse(getRequiredXmlValue(xmlParser, "/GetClusterCredentialsResponse/GetClusterCredentialsResult/Expiration", logFile));
        credentials.dbPassword = getRequiredXmlValue(xmlParser, "/GetClusterCredentialsResponse/GetClusterCredentialsResult/DbPassword", logFile);
        return credentials;
    }

    /**
     * Extracts the WWW-Authenticate header parts needed by the IDCRL flow.
     *
     * @param headers Response headers from the current `HttpSession`.
     * @return Comma-separated parts of the header.
     */
    private static String[] parseWwwAuthenticate(Hashtable headers) {
        String wwwAuthenticate = "";
        Enumeration headerKeys = headers.keys();
        while(headerKeys.hasMoreElements()){
            String headerKey = String.valueOf(headerKeys.nextElement());
            String headerValue = String.valueOf(headers.get(headerKey));
            if(headerKey.contains("www-authenticate")){
                wwwAuthenticate = headerValue;
                break;
            }
        }
        wwwAuthenticate = StringUtils.stripPrefix(wwwAuthenticate);
        return StringUtils.split(wwwAuthenticate, true, ",");
    }

    /**
     * Resolves the AWS region from a host name or URL.
     *
     * @param host Target Amazon Redshift host name.
     * @return String AWS region.
     */
    private static String getAwsRegion(String host) {
        Vector<String> regions = new Vector<String>();
        String resolvedRegion = "us-east-1";
        String lowerHost = StringUtils.toLower(host);
        // AWS Regions
        regions.add("ap-northeast-1");
        regions.add("ap-northeast-2");
        regions.add("ap-south-1");
        regions.add("ap-southeast-1");
        regions.add("ap-southeast-2");
        regions.add("ca-central-1");
        regions.add("cn-north-1");
        regions.add("eu-central-1");
        regions.add("eu-west-1");
        regions.add("eu-west-2");
        regions.add("sa-east-1");
        regions.add("us-east-1");
        regions.add("us-east-2");
        regions.add("us-west-1");
        regions.add("us-west-2");
        for(int i = 0; i < regions.size(); i++){
            if(lowerHost.contains(regions.get(i))){
                resolvedRegion = regions.get(i);
            }
        }
        return resolvedRegion;
    }

    /**
     * Calculates the AWS SigV4 authorization value for the target service request.
     *
     * @param connectionItem Connection item used for the HTTP request.
     * @param session HTTP session associated with the current request.
     * @param httpMethod HTTP verb used for the request.
     * @param service Amazon Web Service identifier included in the signing scope.
     * @param region AWS region included in the signing scope.
     * @param dateTime Request timestamp in yyyyMMdd'T'HHmmss'Z' form.
     * @param slots Credential slots holding the access key, secret key and session token.
     * @return Calculated authorization value.
     */
    private static String calculateSignature(ConnectionItem connectionItem, HttpSession session, String httpMethod, String service, String region, String dateTime, NameSlots slots) throws Exception{
        String date = dateTime.substring(0, 8); // YYYYMMDD
        StringBuilder signedHeaders = new StringBuilder();
        String url = connectionItem.getUrl();
        Hashtable signedHeadersTb = toLowerCaseKeys(connectionItem.getHeaders());
        signedHeadersTb.put("content-type", connectionItem.getContentType());
        signedHeadersTb.put("host", StringUtils.extractHost(url));
        // Need to be sorted. If not, it can't be regenerated.
        String[] tempKeys = StringUtils.sortedKeys(signedHeadersTb);
        for(int i = 0; i < tempKeys.length; i++){
            if(i > 0){
                signedHeaders.append(";");
            }
            signedHeaders.append(StringUtils.toLower(tempKeys[i]) );
        }

        // Create canonical URI--the part of the URI from domain to query string (use '/' if no path)
        String canonicalUri = getCanonicalUri(url);
        // The query string is empty because POST parameters are sent in the body.
        int queriIndex = canonicalUri.indexOf("?");
        if(queriIndex > 0){
            canonicalUri.substring(0, queriIndex);
        }
        String canonicalQuerystring = "";
        if(!StringUtils.equals("POST", httpMethod)){
            throw new RSBException("AuthUtils","Calculating signature header is only supported in POST method.");
        }
        // Create a SHA256 hash of the request body content.
        String payload = session.getBody();
        // For the first hash
        String hashedRequestPayload =  hashSha256Hex(payload);

        // Create the canonical request by concatenating the components above, separated by newline characters.
        String canonicalRequest =buildCanonicalRequest(
                httpMethod,
                canonicalUri,
                canonicalQuerystring,
                hashedRequestPayload,
                signedHeadersTb,
                tempKeys
        );

        // For the second hashing
        String hashedCanonicalRequest =hashSha256Hex(canonicalRequest);
        String credentialScope =  buildCredentialScope(dateTime, region, service);
        // Create the string to sign
        String stringToSign = buildStringToSign(dateTime, credentialScope, hashedCanonicalRequest);

        // Derive the signing key and calculate the signature
        String signature = deriveSigningKey(slots, date, region, service, stringToSign);

        // Generate the authorization value.
        return  buildAuthorizationValue(slots, credentialScope, signedHeaders.toString(), signature);
    }

    /**
     * Computes a hex SHA-256 digest for request payloads and canonical request strings.
     *
     * @param value Input string to hash.
     * @return Hexadecimal SHA-256 digest of the supplied value.
     */
    private static String hashSha256Hex(String value) throws RSBException{
        byte[] digest = null;
        try {
            digest = HashUtils.sha256(StringUtils.toBytes(value, "UTF8"));
        } catch (Exception e) {
            throw new RSBException("AuthUtils", "Error hashing data with 'sha-256'. Error:" + StringUtils.describe(e));
        }
        return toHex(digest);
    }

    /**
     * Computes HMAC-SHA256 output for AWS SigV4 signing steps.
     *
     * @param key Raw key bytes used for HMAC calculation.
     * @param data Payload data used for hashing.
     * @return Array containing the HMAC-SHA256 result bytes.
     */
    private static byte[] hmacSha256(byte[] key , String data) throws RSBException {
        byte[] result = null;
        try {
            HmacSha256 hmacSha256 = new HmacSha256();
            hmacSha256.setAlgorithm(13);
            hmacSha256.setKey(key);
            hmacSha256.setMessage(data);
            hmacSha256.setHexEncoded(false);
            hmacSha256.compute();
            result = hmacSha256.getResult();
        } catch (Exception e) {
            throw new RSBException("AuthUtils", "Invoking sha256HMAC method is failed. Error:" + StringUtils.describe(e));
        }
        return result;
    }

    /**
     * Encodes raw bytes into a hexadecimal string.
     *
     * @param value Bytes to encode.
     * @return Hexadecimal text of the bytes.
     */
    private static String toHex(byte[] value) throws RSBException {
        String hexValue = "";
        try {
            TextEncoder textEncoder = new TextEncoder(null);
            textEncoder.setEncodingCode(8);
            textEncoder.setData(value);
            textEncoder.flushBuffer();
            hexValue = StringUtils.fromBytes(textEncoder.getOutput());
        } catch (Exception e) {
            throw new RSBException("AuthUtils", "Encoding HEX is failed. Error:" + StringUtils.describe(e));
        }
        return hexValue;
    }

    /**
     * Adds AWS SigV4 headers to the outgoing connection item.
     *
     * @param connectionItem Connection item used for the HTTP request.
     * @param session HTTP session associated with the current request.
     * @param httpMethod HTTP verb used for the request.
     * @param service AWS service name included in the signing scope.
     * @param slots Credential slots holding the access key, secret key and session token.
     * @param logFile Log file path recorded in diagnostic output.
     */
    private static void signRequest(ConnectionItem connectionItem, HttpSession session, String httpMethod, String service, NameSlots slots, String logFile) throws Exception{
        try {
            DateConverter dateConverter = DateConverter.now();
            // Create a date for headers and the credential string
            String formatStr =  "yyyyMMdd'T'HHmmss'Z'";
            String dateTime =dateConverter.format(formatStr);
            String region = getAwsRegion(connectionItem.getUrl());
            connectionItem.setHeader("X-Amz-Date", dateTime);
            if(!StringUtils.isNullOrEmpty(slots.tertiary)){
                connectionItem.setHeader("X-Amz-Security-Token", slots.tertiary);
            }
            connectionItem.setAuthorization(calculateSignature(connectionItem, session, httpMethod, service, region, dateTime, slots));
        } catch (Exception e) {
            if (!StringUtils.isNullOrEmpty(logFile)) {
                Logger.forFile(logFile).log(2, "Signature header is failed. Error:" + StringUtils.describe(e));
            }
            throw new RSBException("AuthUtils", "Signature header is failed.", e);
        }
    }

    /** Builds the SigV4 canonical request string from headers, payload hash, and request metadata. */
    private static String buildCanonicalRequest(String httpMethod, String canonicalUri, String canonicalQuerystring, String hashedRequestPayload, Hashtable signedHeadersTb, String[] tempKeys){
        StringBuilder builder = new StringBuilder();
        builder.append(httpMethod).append("\n");
        builder.append(canonicalUri).append("\n");
        builder.append(canonicalQuerystring).append("\n");
        builder.append(buildCanonicalHeaders(signedHeadersTb, tempKeys)).append("\n");
        builder.append(hashedRequestPayload);
        return builder.toString();
    }

    /**
     * Builds the SigV4 string-to-sign value from the canonical request digest.
     *
     * @param dateTime Timestamp used to build AWS SigV4 credential scopes.
     * @param credentialScope SigV4 credential scope built from the date, region, and service.
     * @param hashedCanonicalRequest Canonical request digest used in the string to sign.
     * @return String-to-sign value.
     */
    private static String buildStringToSign(String dateTime, String credentialScope, String hashedCanonicalRequest){
        StringBuilder builder = new StringBuilder();
        builder.append("AWS4-HMAC-SHA256").append("\n");
        builder.append(dateTime).append("\n");
        builder.append(credentialScope).append("\n");
        builder.append(hashedCanonicalRequest);
        return builder.toString();
    }

    /**
     * Builds the SigV4 credential scope from the AWS date and region context.
     *
     * @param dateTime Timestamp used to build AWS SigV4 credential scopes.
     * @param region AWS region included in the scope.
     * @param service Amazon Web Service identifier included in the signing scope.
     * @return SigV4 credential scope.
     */
    private static String buildCredentialScope(String dateTime, String region, String service){
        StringBuilder builder = new StringBuilder();
        builder.append(dateTime.substring(0,8)).append("/");
        builder.append(region).append("/");
        builder.append(service).append("/");
        builder.append("aws4_request");
        return builder.toString();
    }

    /**
     * Derives the SigV4 signing key from the secret key and signs the string-to-sign with it.
     *
     * @param slots Credential slots; the secondary slot holds the secret key.
     * @param dateStamp UTC date string used in the signing scope.
     * @param region AWS region included in the signing scope.
     * @param service Amazon Web Service identifier included in the signing scope.
     * @param stringToSign StringToSign value passed to AWS SigV4 signing.
     * @return Hexadecimal AWS SigV4 signature.
     */
    private static String deriveSigningKey(NameSlots slots, String dateStamp, String region, String service, String stringToSign) throws Exception{
        byte[] kDate  = hmacSha256(StringUtils.toBytes("AWS4" + slots.secondary, "UTF8"), dateStamp);
        byte[] kRegion  = hmacSha256(kDate,  region);
        byte[] kService = hmacSha256(kRegion, service);
        byte[] kSigning = hmacSha256(kService,"aws4_request");
        byte[] signingKeyHmac256 = hmacSha256(kSigning, stringToSign);
        return toHex(signingKeyHmac256);
    }

    /** Builds the final Authorization header from the access key scope and computed signature. */
    private static String buildAuthorizationValue(NameSlots slots, String credentialScope, String signedHeaders, String signature){
        StringBuilder builder = new StringBuilder();
        builder.append("AWS4-HMAC-SHA256 ");
        builder.append("Credential=").append(slots.primary).append("/").append(credentialScope).append(",");
        builder.append("SignedHeaders=").append(signedHeaders).append(",");
        builder.append("Signature=").append(signature);
        return builder.toString();
    }

    /**
     * Converts hashtable keys to lowercase for SigV4 canonical-header generation.
     *
     * @param headers HTTP headers collected for the request.
     * @return Hash table with lowercase keys.
     */
    private static Hashtable toLowerCaseKeys(java.util.List<String[]> headers){
        Hashtable lowerKeys = new Hashtable();
        for (String[] header : headers) {
            lowerKeys.put(StringUtils.toLower(header[0]), header[1]);
        }
        return lowerKeys;
    }

    /**
     * Builds the canonical header block required by AWS SigV4.
     *
     * @param headers HTTP headers collected for the request.
     * @param tempKeys Sorted header names.
     * @return Canonical headers followed by the signed header list.
     */
    private static String buildCanonicalHeaders(Hashtable headers, String[] tempKeys){
        StringBuilder canonicalHeaders = new StringBuilder();
        StringBuilder signedHeaders = new StringBuilder();
        for(int i = 0; i < tempKeys.length; i++){
            if(i != 0){
                signedHeaders.append(";");
            }
            canonicalHeaders.append(tempKeys[i]).append(":").append(headers.get(tempKeys[i])).append("\n");
            signedHeaders.append(tempKeys[i]);
        }
        canonicalHeaders.append("\n").append(signedHeaders);
        return canonicalHeaders.toString();
    }

    /**
     * Extracts the canonical URI path portion from a request URL for SigV4 signing.
     *
     * @param url Request URL.
     * @return Canonical URI component used during AWS SigV4 signing.
     */
    private static String getCanonicalUri(String url){
        String path = "/";
        if(StringUtils.isNullOrEmpty(url)){
            return path;
        }
        String lowerUrl = StringUtils.toLower(url);
        if(lowerUrl.startsWith("http://")){
            path = url.substring(7);
        }else if(lowerUrl.startsWith("https://")){
            path = url.substring(8);
        }
        int endIndex = path.indexOf("/");
        if(endIndex == -1){
            return "/";
        }else {
            return path.substring(endIndex);
        }
    }

    /**
     * Converts an AWS XML error payload into a compact code-and-message summary.
     *
     * @param response Raw response body text to inspect.
     * @return Summary of the error code and message.
     */
    private static String parseErrorResponse(String response) {
        XmlParser xmlParser = new XmlParser(null);
        xmlParser.parse(response);
        StringBuilder message = new StringBuilder();
        if(xmlParser.exists("/ErrorResponse/Error/Code")) {
            xmlParser.select("/ErrorResponse/Error/Code");
            message.append("Code:" + xmlParser.getValue()).append(" ");
        }
        if(xmlParser.exists("/ErrorResponse/Error/Message")) {
            xmlParser.select("/ErrorResponse/Error/Message");
            message.append("Message:" + xmlParser.getValue());
        }
        return message.toString();
    }

    /**
     * Reads a required XML field and fails when the response lacks it.
     *
     * @param xmlParser XML parser positioned on the response payload.
     * @param xpath XPath of the field.
     * @param logFile Log file path recorded in diagnostic output.
     * @return String value returned by the lookup.
     */
    private static String getRequiredXmlValue(XmlParser xmlParser, String xpath, String logFile) throws RSBException {
        if(!xmlParser.exists(xpath)) {
            if(!StringUtils.isNullOrEmpty(logFile)) {
                Logger.forFile(logFile).log(2, "The xpath is invalid. XPath: " + xpath);
            }
            throw new RSBException("AuthUtils", "The xpath is invalid. XPath: " + xpath);
        }
        xmlParser.select(xpath);
        return xmlParser.getValue();
    }

    /**
     * Builds a regional Amazon API endpoint URL from the service and region values.
     *
     * @param service Amazon Web Service identifier.
     * @param region AWS region; omitted from the host when empty.
     * @return Endpoint URL.
     */
    private static String buildRegionalEndpoint(String service, String region) {
        if(StringUtils.isNullOrEmpty(region)){
            return "https://" + service + ".amazonaws.com";
        }else{
            return "https://" + service + "." + region + ".amazonaws.com";
        }
    }

    /**
     * Encodes a value for use as XML text or attribute content.
     *
     * @param value Raw value.
     * @return Value with XML special characters replaced by entities.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': builder.append("&amp;"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '"': builder.append("&quot;"); break;
                case '\'': builder.append("&apos;"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }

    // Sign-in and login flows are below.

    /** Wraps the SAML assertion of a token response in the IDCRL token request and sends it to the STS. */
    private static String requestSamlCookies(ConnectionItem connectionItem, String responseString, String stsAuthUrl, String serviceTarget, String servicePolicy) throws RSBException{
        String samlResponse;
        XmlParser xmlParser = new XmlParser();
        xmlParser.parse(responseString);
        String xpath = "/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/Assertion";
        if(xmlParser.exists(xpath)) {
            xmlParser.select(xpath);
            StringBuilder xmlBuilder = new StringBuilder();
            xmlBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            xmlBuilder.append("\r\n<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\" ");
            xmlBuilder.append("\r\n    xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" ");
            xmlBuilder.append("\r\n    xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\" ");
            xmlBuilder.append("\r\n    xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" ");
            xmlBuilder.append("\r\n    xmlns:wsa=\"http://www.w3.org/2005/08/addressing\" ");
            xmlBuilder.append("\r\n    xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">");
            xmlBuilder.append("\r\n  <S:Header>");

            xmlBuilder.append("\r\n    <wsa:Action S:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</wsa:Action>");
            xmlBuilder.append("\r\n    <wsa:To S:mustUnderstand=\"1\">").append(escapeXml(stsAuthUrl)).append("</wsa:To>");
            xmlBuilder.append("\r\n    <ps:AuthInfo xmlns:ps=\"http://schemas.microsoft.com/LiveID/SoapServices/v1\" Id=\"PPAuthInfo\">");
            xmlBuilder.append("\r\n      <ps:BinaryVersion>5</ps:BinaryVersion>");
            xmlBuilder.append("\r\n      <ps:HostingApp>Managed IDCRL</ps:HostingApp>");
            xmlBuilder.append("\r\n    </ps:AuthInfo>");

            xmlBuilder.append("\r\n    <wsse:Security>").append(xmlParser.getXml()).append("</wsse:Security>");

            xmlBuilder.append("\r\n  </S:Header>");
            xmlBuilder.append("\r\n  <S:Body>");
            xmlBuilder.append("\r\n    <wst:RequestSecurityToken xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\" Id=\"RST0\">");
            xmlBuilder.append("\r\n      <wst:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</wst:RequestType>");
            xmlBuilder.append("\r\n      <wsp:AppliesTo>");
            xmlBuilder.append("\r\n        <wsa:EndpointReference>");
            xmlBuilder.append("\r\n          <wsa:Address>").append(escapeXml(serviceTarget)).append("</wsa:Address>");
            xmlBuilder.append("\r\n        </wsa:EndpointReference>");
            xmlBuilder.append("\r\n      </wsp:AppliesTo>");
            xmlBuilder.append("\r\n      <wsp:PolicyReference URI=\"").append(escapeXml(servicePolicy)).append("\"></wsp:PolicyReference>");
            xmlBuilder.append("\r\n      <wst:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</wst:KeyType>\r\n");
            xmlBuilder.append("\r\n      <wst:TokenType>urn:oasis:names:tc:SAML:1.0:assertion</wst:TokenType>\r\n");
            xmlBuilder.append("\r\n    </wst:RequestSecurityToken>");
            xmlBuilder.append("\r\n  </S:Body>");
            xmlBuilder.append("\r\n</S:Envelope>");

            connectionItem.setContentType("application/soap+xml; charset=utf-8");
            connectionItem.setUrl(stsAuthUrl);
            connectionItem.setAuthRequired(false);
            HttpSession httpSession = new HttpSession(connectionItem);
            httpSession.setBody(xmlBuilder.toString());
            samlResponse = new HttpExecutor().execute(httpSession, "POST");
        }else{
            if(xmlParser.exists("/Envelope/Body/Fault/Detail/Text")){
                xmlParser.select("/Envelope/Body/Fault/Detail/Text");
                throw new RSBException("500", xmlParser.getValue());
            }else{
                throw new RSBException("500", "0 Unrecognized response when getting Federated Active Directory authentication, please check your credentials.");
            }
        }
        return samlResponse;
    }

    /** Sends the BPOS binary security token to the site and returns the cookies it sets. */
    private static String buildBposCookies(ConnectionItem connectionItem, String samlResponse, String fullUrl) throws RSBException{
        XmlParser xmlParser = new XmlParser();
        xmlParser.parse(samlResponse);
        String xpath = "/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/BinarySecurityToken/";
        String binarySecurityToken;
        if(xmlParser.exists(xpath)) {
            xmlParser.select(xpath);
            binarySecurityToken = "BPOSIDCRL " + xmlParser.getValue();
            connectionItem.setContentType("");
        }else{
            throw new RSBException("500", "Unrecognized response when getting SharePoint online security cookies, please check your credentials.");
        }
        connectionItem.setAuthorization(binarySecurityToken);
        connectionItem.setUrl(fullUrl);
        // Exchanges the BPOS security token for the concrete cookies.
        HttpSession httpSession = null;
        try{
            httpSession = new HttpSession(connectionItem);
            httpSession.open();
        }catch (Exception e){
            throw new RSBException("500", "Unable to get SharePoint online security cookies: " + StringUtils.describe(e), e);
        }finally {
            if(httpSession != null){
                httpSession.close();
            }
        }

        StringBuilder cookieBuilder = new StringBuilder();
        Hashtable cookies = httpSession.getCookies();
        Enumeration cookieNames = cookies.keys();
        int counter = 0;
        while (cookieNames.hasMoreElements()){
            if(counter > 0){
                cookieBuilder.append(";");
            }
            String key = String.valueOf(cookieNames.nextElement());
            String value = String.valueOf(cookies.get(key));
            cookieBuilder = cookieBuilder.append(key).append("=").append(value);
            counter++;
        }
        return cookieBuilder.toString();
    }

    /**
     * Posts the token response to the site's WS-SignIn endpoint and returns the resulting cookies plus expiry.
     *
     * @param connectionItem Connection item used for the HTTP request.
     * @param launcherUrl Site base URL the token response is posted to.
     * @param responseString Token response returned by the STS.
     * @return Array containing the cookie header value and expiry timestamp.
     */
    private static String[] fetchWsSignInCookies(ConnectionItem connectionItem, String launcherUrl, String responseString) throws RSBException{
        XmlParser xmlParser = new XmlParser();
        xmlParser.parse(responseString);
        String xpath = "/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/Assertion";
        if(xmlParser.exists(xpath)) {
            String expires;
            xpath = "/Envelope/Body/RequestSecurityTokenResponse/Lifetime/Expires";
            if (xmlParser.exists(xpath)) {
                xmlParser.select(xpath);
                expires = xmlParser.getValue();
                xmlParser.select("/Envelope/Body/RequestSecurityTokenResponse");
                connectionItem.setContentType("application/x-www-form-urlencoded");
                connectionItem.setUrl(launcherUrl + "/_trust/");
                HttpSession httpSession = new HttpSession(connectionItem);
                httpSession.setField("wresult", xmlParser.getXml());
                httpSession.setField("wctx", launcherUrl);
                httpSession.setField("wa", "wsignin1.0");

                try{
                    httpSession.submit();
                }catch (Exception ignored){
                }finally {
                    httpSession.close();
                }

                // Flatten cookies into the single "name=value;name=value" shape expected by later HTTP requests.
                StringBuilder cookieBuilder = new StringBuilder();
                Hashtable cookies = httpSession.getCookies();
                Enumeration cookieNames = cookies.keys();
                int counter = 0;
                while (cookieNames.hasMoreElements()){
                    if(counter > 0){
                        cookieBuilder.append(";");
                    }
                    String key = String.valueOf(cookieNames.nextElement());
                    String value = String.valueOf(cookies.get(key));
                    cookieBuilder = cookieBuilder.append(key).append("=").append(value);
                    counter++;
                }
                return new String[]{cookieBuilder.toString(), expires};
            } else {
                if (xmlParser.exists("/Envelope/Body/Fault/Detail/Text")) {
                    xmlParser.select("/Envelope/Body/Fault/Detail/Text");
                    throw new RSBException("500", xmlParser.getValue());
                } else {
                    throw new RSBException("500", "0 Unrecognized response when getting Federated Active Directory authentication, please check your credentials.");
                }
            }
        }else{
            if(xmlParser.exists("/Envelope/Body/Fault/Detail/Text")){
                xmlParser.select("/Envelope/Body/Fault/Detail/Text");
                throw new RSBException("500", xmlParser.getValue());
            }else{
                throw new RSBException("500", "0 Unrecognized response when getting Federated Active Directory authentication, please check your credentials.");
            }
        }
    }

    /** Sends the WS-Trust username token request to the STS and returns its response. */
    private static String requestSecurityToken(ConnectionItem connectionItem, String stsAuthUrl, String serviceTarget, String username, String password) throws RSBException{
        connectionItem.setContentType("application/soap+xml");
        DateConverter dateConverter = new DateConverter();
        String dateFormat = "yyyy-MM-dd'T'HH:mm:sszzz";
        String created = dateConverter.format(dateFormat);
        dateConverter.addMinutes(5);
        String expires = dateConverter.format(dateFormat);
        StringBuilder contents = new StringBuilder();
        contents.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        contents.append("\r\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">");
        contents.append("\r\n  <s:Header>");
        contents.append("\r\n    <a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>");
        contents.append("\r\n    <a:ReplyTo>");
        contents.append("\r\n      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>");
        contents.append("\r\n    </a:ReplyTo>");
        contents.append("\r\n    <a:To s:mustUnderstand=\"1\">").append(escapeXml(stsAuthUrl)).append("</a:To>");
        contents.append("\r\n    <o:Security s:mustUnderstand=\"1\" xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">");
        contents.append("\r\n      <u:Timestamp Id=\"Timestamp\">");
        contents.append("\r\n        <u:Created>").append(created).append("</u:Created>");
        contents.append("\r\n        <u:Expires>").append(expires).append("</u:Expires>");
        contents.append("\r\n      </u:Timestamp>");
        contents.append("\r\n      <o:UsernameToken>");
        contents.append("\r\n        <o:Username>").append(escapeXml(username)).append("</o:Username>");
        contents.append("\r\n        <o:Password>").append(escapeXml(password)).append("</o:Password>");
        contents.append("\r\n      </o:UsernameToken>");
        contents.append("\r\n    </o:Security>");
        contents.append("\r\n  </s:Header>");
        contents.append("\r\n  <s:Body>");
        contents.append("\r\n    <t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">");
        contents.append("\r\n      <wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">");
        contents.append("\r\n        <a:EndpointReference>");
        contents.append("\r\n          <a:Address>").append(escapeXml(serviceTarget)).append("</a:Address>");
        contents.append("\r\n        </a:EndpointReference>");
        contents.append("\r\n      </wsp:AppliesTo>");
        contents.append("\r\n      <t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>");
        contents.append("\r\n      <t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>");
        contents.append("\r\n    </t:RequestSecurityToken>");
        contents.append("\r\n  </s:Body>");
        contents.append("\r\n</s:Envelope>");

        HttpSession httpSession = new HttpSession(connectionItem);
        httpSession.setBody(contents.toString());
        connectionItem.setUrl(stsAuthUrl);
        connectionItem.setAuthRequired(true);
        return new HttpExecutor().execute(httpSession, "POST");
    }
}
