/*
 * Static helpers for a SharePoint connector built on the rssbus context API. They copy request
 * inputs from an RSBContext onto a connection object, write connection traces and errors to an
 * optional log file, turn exceptions into connector errors, and convert dates, list template ids,
 * field types and item paths. A caller usually checks inputs with requireInput, calls
 * configureConnection, runs its requests, and on failure calls logConnectionError or
 * throwMappedException. Each connection class has its own configureConnection, logConnection and
 * logConnectionError overload, and they share nearly the same steps. The list template table is
 * built once, on first use, and then shared by every lookup.
 */
package NorriTix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBUtils;

/**
 * Holds no instance state. Every member is static; the public String fields are input declarations
 * and format patterns used by name.
 */
class SharePointConnectorUtils {
    public static String spsPrefix = "sps";
    /**
     * Declarations for the two logging inputs. logfile is read by logConnection and logError, and
     * verbosity is read by configureConnection, which passes it through toLogLevel.
     */
    public static String logInputs = "<input name=logfile      desc='Specifies a file where the request and response XML is logged.'/>"
+ "<input name=verbosity    desc='An integer describing the level of logging detail to use.'/>";
    /**
     * Declarations for the core connection inputs, one <input> tag each with name and desc
     * attributes. siteurl is the only one marked required=true, which matches the requireInput
     * check at the start of every configureConnection overload.
     */
    public static String connectionInputs = "<input name=siteurl         desc='The URL to use for connecting to the SharePoint server.' required=true "
+ "source='sharepoint_url' />"
+ "<input name=stsurl         desc='The STS URL to use for connecting to the SharePoint server.' "
+ "source='sharepoint_stsurl' />"
+ "<input name=ssodomain      desc='Office 365 domain for OneLogin'/>"
+ "<input name=user           desc='The user to use for authenticating to the SharePoint server.' required=false "
+ "source='sharepoint_user' />"
+ "<input name=password       desc='The password to use for authenticating to the SharePoint server.' required=false "
+ "source='sharepoint_password' />";
    /**
     * Full declaration set: connectionInputs first, then the edition, auth, Kerberos, firewall and
     * proxy entries, and logInputs last. The listed choices, such as the authscheme and
     * firewall_type values, are the strings configureConnection compares against after lowercasing
     * or uppercasing the input.
     */
    public static String allInputs = SharePointConnectorUtils.connectionInputs
+ "<input name=edition        desc='The edition of sharepoint being used. Enter either SharePoint Online or SharePoint OnPremise.' />"
+ "<input name=cookies        desc='The cookies to use for authenticating to the online SharePoint server.' />"
+ "<input name=authscheme\t\t  desc='The scheme to use when authenticating to the SharePoint server.' "
+ "values='BASIC,DIGEST,FORMS,NONE,NTLM,NEGOTIATE,PROPRIETARY' default='NTLM' />"
+ "<input name=kerberosspn    desc='The Service Principal Name for the Kerberos Domain Controller.' />"
+ "<input name=usesso         desc='Whether or not to use Single Sign-On to authenticate to SharePoint.' />"
+ "<input name='kerberoskdc'       desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/>"
+ "<input name='kerberosrealm'     desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>"
+ "<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>"
+ "<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>"
+ SharePointConnectorUtils.logInputs;
    public static String libraryInput = "<input name=library      desc='The name of the library on the SharePoint server.' required=true "
+ "source='sharepoint_library' />";
    /**
     * The list and listNameOrIdInput declarations both name the input list and differ only in
     * desc. A declaration set should therefore hold at most one of them.
     */
    public static String listInput = "<input name=list             desc='The name of the list on the SharePoint server.' required=true "
+ "source='sharepoint_list' />";
    public static String listNameOrIdInput = "<input name=list      desc='The name or ID of the list on the SharePoint server.' required=true "
+ "source='sharepoint_list' />";
    public static String spsOpsPrefix = "spsops";
    /**
     * Pattern handed to DateConverter by formatIsoDateTime. The quoted T is a literal separator
     * between the date part and the time part.
     */
    public static String isoDateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Pattern normalizeDate parses with, applied after any dashes have been inserted into a
     * compact value.
     */
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * Pattern normalizeDate formats into: month, day, year, then a 12-hour time and a marker from
     * the aaa letters.
     */
    public static String usDateTimeFormat = "M/d/yyyy h:mm:ss aaa";
    /**
     * Hashtable keys that pushItems reads from each item to get the title and description it
     * passes to pushItem.
     */
    public static String itemTitleKey = "_item_title_";
    public static String itemDescKey = "_item_desc_";
    /**
     * Name of the input holding a subsite path. configureConnection appends it to siteurl through
     * joinUrlPath.
     */
    public static String subsiteInput = "_subsite";
    public static final int CODE_0 =  0;
    public static final int CODE_1 =  1;
    public static final int CODE_2 =  2;
    public static final int CODE_3 =  3;
    public static final int CODE_4 =  4;
    public static final int CODE_5 =  5;
    public static final int CODE_6 =  6;
    /**
     * configureConnection passes CODE_7 to setAuthScheme whenever the edition input selects
     * SharePoint Online.
     */
    public static final int CODE_7 =  7;
    /**
     * Name-to-id table created lazily. It is read only through getListTemplateIds, which fills it
     * while holding the class lock.
     */
    private static Hashtable listTemplateIds;
    /**
     * Comma-separated template names, spelled the same way as the keys of the list template table.
     */
    public static String listTemplateNames =  "GenericList,DocumentLibrary,Survey,Links,Announcements,Contacts,Events,Tasks,DiscussionBoard,PictureLibrary,DataSources,WebTemplateCatalog,UserInformation,WebPartCatalog,ListTemplateCatalog,XMLForm,MasterPageCatalog,NoCodeWorkflows,WorkflowProcess,WebPageLibrary,CustomGrid,DataConnectionLibrary,WorkflowHistory,GanttTasks,Meetings,Agenda,MeetingUser,Decision,MeetingObjective,TextBox,ThingsToBring,HomePageLibrary,Posts,Comments,Categories,IssueTracking,AdminTasks";
    /**
     * Applies the request inputs to a SharePointConnectionV1 in a fixed order: site URL and
     * timeout, credentials, logging, the auth scheme, the edition override, cookies, firewall,
     * proxy, client certificate, and last every internalconfig value. Because the edition step
     * runs after the authscheme step, the online edition replaces the scheme chosen from
     * authscheme. The method throws when siteurl is empty or when SSLClientCertType cannot be
     * parsed.
     */
    public static void configureConnection(RSBContext context, SharePointConnectionV1 conn) throws RSBException {
        // This check runs before any setter, so a missing siteurl leaves conn untouched.
        SharePointConnectorUtils.requireInput("siteurl", context);
        String siteurl = context.getInput("siteurl");
        String subsite = context.getInput(SharePointConnectorUtils.subsiteInput);
        // The subsite is appended only when it is non-empty. For example, site/a plus team gives
        // site/a/team, and site/ plus team gives site/team with no doubled slash.
        siteurl = SharePointConnectorUtils.joinUrlPath(siteurl, subsite);
        conn.setSiteUrl(siteurl);
        // An empty timeout input falls back to 60. The parsed long is then narrowed to int for
        // setTimeout.
        long timeout = RSBUtils.getAsLong(SharePointConnectorUtils.getInputOrDefault("timeout", context, "60"));
        conn.setTimeout((int) timeout);
        conn.setUser(context.getInput("user"));
        conn.setPassword(context.getInput("password"));
        String ssodomain = context.getInput("ssodomain");
        // SSODomain is sent only when ssodomain has a value; otherwise the connection keeps its
        // own setting.
        if (!StringUtils.isNullOrEmpty(ssodomain)) {
            conn.config("SSODomain=" + ssodomain);
        }
        // UseInternalSecurityAPI is copied as given, with no check that it is a boolean.
        String internalSecurityApi = context.getInput("UseInternalSecurityAPI");
        if (!StringUtils.isNullOrEmpty(internalSecurityApi)) {
            conn.config("UseInternalSecurityAPI=" + internalSecurityApi);
        }
        // toInt receives 0 as its fallback value, so no verbosity and verbosity 0 both end at
        // LogLevel 0.
        int loglevel = StringUtils.toInt(context.getInput("verbosity"), 0);
        
        // Any exception from the mapping or from the config call is caught and dropped, so the log
        // level can never stop the rest of the configuration.
        try {
            int level = SharePointConnectorUtils.toLogLevel(loglevel);
            conn.config("LogLevel=" + level);
        } catch (Exception e) {
        }
        String recordToFile = context.getInput("recordtofile");
        if (!StringUtils.isNullOrEmpty(recordToFile)) {
            conn.config("RecordToFile=\"" + recordToFile + "\"");
        }
        conn.config("UserAgent=Sample Connector Engine - www.sample.example - Accepts: gzip");
        conn.config("SSLIncludeCertChain=True");
        // An empty authscheme input means none, which becomes code 3 below. The value is
        // lowercased first, so BASIC and basic both match.
        String authscheme = "none";
        if (!StringUtils.isNullOrEmpty(context.getInput("authscheme"))) {
            authscheme = context.getInput("authscheme").toLowerCase();
        }
        // Scheme codes: basic 0, digest 1, proprietary 2, none 3, ntlm 4, negotiate 5. forms sets
        // FormBasedAuth without calling setAuthScheme. Any other string calls neither, so the
        // connection's current scheme stays as it was.
        int st;
        if (authscheme.equals("basic")) {
            st = 0;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("digest")) {
            st = 1;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("proprietary")) {
            st = 2;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("none")) {
            st = 3;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("ntlm")) {
            st = 4;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("negotiate")) {
            st = 5;
            conn.setAuthScheme(st);
            // Only the negotiate branch adds these four settings and reads kerberosrealm and
            // kerberoskdc. Under any other scheme those two inputs are ignored.
            conn.config("AllowNTLMFallback=True");
            conn.config("PreAuthenticate=True");
            conn.config("RetryErrorCodes=415");
            conn.config("AutoSetKerberosProps=true");
            String kerberosrealm = context.getInput("kerberosrealm");
            if (!StringUtils.isNullOrEmpty(kerberosrealm)) {
                conn.config("KerberosRealm=" + kerberosrealm);
            }
            String kerberoskdc = context.getInput("kerberoskdc");
            if (!StringUtils.isNullOrEmpty(kerberoskdc)) {
                conn.config("KerberosKDC=" + kerberoskdc);
            }
        } else if (authscheme.equals("forms")) {
            conn.config("FormBasedAuth=True");
        }
        // Each of these two flags is sent only when it parses as true. A false or missing value
        // sends nothing at all, not =false.
        boolean usesystemsspi = StringUtils.toBoolean(context.getInput("usesystemsspi"), false);
        if (usesystemsspi) {
            conn.config("UseSystemSSPI=" + usesystemsspi);
        }
        boolean usentlmv2 = StringUtils.toBoolean(context.getInput("usentlmv2"), false);
        if (usentlmv2) {
            conn.config("UseNTLMV2=" + usentlmv2);
        }
        // accesstoken and kerberostoken are passed through as given, whatever scheme was selected
        // above.
        if (!StringUtils.isNullOrEmpty(context.getInput("accesstoken"))) {
            conn.config("Authorization=" + context.getInput("accesstoken"));
        }
        if (!StringUtils.isNullOrEmpty(context.getInput("kerberostoken"))) {
            conn.config("KerberosToken=" + context.getInput("kerberostoken"));
        }
        // The SPN is wrapped in double quotes inside the setting, the same way RecordToFile is.
        String kerberosspn = context.getInput("kerberosspn");
        if (!StringUtils.isNullOrEmpty(kerberosspn)) {
            conn.config("KerberosSPN=\"" + kerberosspn + "\"");
        }
        String edition = context.getInput("edition");
        boolean usesso = StringUtils.toBoolean(context.getInput("usesso"), false);
        // The edition must equal sharepointonline or online exactly, case included. This step runs
        // after the scheme block, so CODE_7 replaces whatever authscheme selected, negotiate
        // included. The connection then reports code 7, not the 5 that logConnection checks before
        // writing the Kerberos trace.
        if (!StringUtils.isNullOrEmpty(edition) && (edition.equals("sharepointonline") || edition.equals("online"))) {
            // The SSO settings are added only for the online edition. Under any other edition,
            // usesso changes only the cookie target further down.
            if (usesso) {
                conn.config("SPOnlineSSO=true");
                conn.config("FollowRedirects=1");
            }
            conn.setAuthScheme(CODE_7);
        }
        String cookies = context.getInput("cookies");
        if (!StringUtils.isNullOrEmpty(cookies)) {
            // A cookies value of * is replaced by what getCookies returns for the raw siteurl
            // input, read before the subsite was joined.
            if (cookies.equals("*")) {
                cookies = getCookies(context.getInput("siteurl"));
            }
            // Cookies go to httpcookies only when the edition equals sharepointonpremise (ignoring
            // case) and usesso is true. Every other combination, including no edition at all, uses
            // SPOnlineSecurityCookies.
            if (StringUtils.equalsIgnoreCase(edition, "sharepointonpremise") && usesso) {
                conn.config("httpcookies=" + cookies);
            } else {
                conn.config("SPOnlineSecurityCookies=" + cookies);
            }
        }
        // The firewall is set up only when firewall_server has a value. Its port, user and
        // password are then read even if they are empty.
        if (!StringUtils.isNullOrEmpty(context.getInput("firewall_server"))) {
            conn.initFirewall();
            conn.setFirewallHost(context.getInput("firewall_server"));
            long firewallPort = RSBUtils.getAsLong(context.getInput("firewall_port"));
            conn.setFirewallPort((int) firewallPort);
            conn.setFirewallUser(context.getInput("firewall_user"));
            conn.setFirewallPassword(context.getInput("firewall_password"));
            // firewall_type defaults to NONE and is uppercased. NONE or an unknown value skips
            // setFirewallType, so this block sets only TUNNEL as 1, SOCKS4 as 2 and SOCKS5 as 3.
            String firewallType = getInputOrDefault("firewall_type", context, "NONE").toUpperCase();
            int firewallTypeCode = 0;
            if (firewallType.equals("TUNNEL")) {
                firewallTypeCode = 1;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS4")) {
                firewallTypeCode = 2;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS5")) {
                firewallTypeCode = 3;
                conn.setFirewallType(firewallTypeCode);
            }
        }
        // An explicit proxy_server takes precedence. proxy_auto is read only in the else branch,
        // when no server is given.
        if (!StringUtils.isNullOrEmpty(context.getInput("proxy_server"))) {
            conn.initProxy();
            conn.setProxyServer(context.getInput("proxy_server"));
            long proxyPort = RSBUtils.getAsLong(context.getInput("proxy_port"));
            conn.setProxyPort((int) proxyPort);
            conn.setProxyUser(context.getInput("proxy_user"));
            conn.setProxyPassword(context.getInput("proxy_password"));
            // getProxySslType maps proxy_ssltype to a code, with 0 for auto and also for anything
            // it does not recognise.
            conn.setProxySslType(getProxySslType(context));
            // The exceptions list is forwarded as given, and only in the explicit-server branch.
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_exceptions"))) {
                conn.config("ProxyExceptionsList=" + context.getInput("proxy_exceptions"));
            }
            // The proxy scheme defaults to basic, code 0, when the input is empty. The codes
            // follow the same table as the main scheme, except that forms has no branch here.
            String proxyAuthScheme = "basic";
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_authscheme"))) {
                proxyAuthScheme = context.getInput("proxy_authscheme").toLowerCase();
            }
            int proxyAuthCode;
            if (proxyAuthScheme.equals("basic")) {
                proxyAuthCode = 0;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("digest")) {
                proxyAuthCode = 1;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("proprietary")) {
                proxyAuthCode = 2;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("none")) {
                proxyAuthCode = 3;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("ntlm")) {
                proxyAuthCode = 4;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("negotiate")) {
                proxyAuthCode = 5;
                conn.setProxyAuthScheme(proxyAuthCode);
            }
        } else if (!StringUtils.isNullOrEmpty(context.getInput("proxy_auto"))) {
            boolean proxyAuto = StringUtils.toBoolean(context.getInput("proxy_auto"), false);
            // Auto-detection is forced off unless the OS name equals Windows (ignoring case). On
            // any other system setProxyAutoDetect receives false even when proxy_auto is true.
            if (!StringUtils.equalsIgnoreCase("Windows", StringUtils.getOsName())) {
                proxyAuto = false;
            }

            conn.setProxyAutoDetect(proxyAuto);
        }
        // Client certificate setup. The password defaults to an empty string and the subject to *.
        if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCert"))) {
            int certType = StringUtils.parseCertStoreType(context.getInput("SSLClientCertType"));
            String certPath = context.getInput("SSLClientCert");
            String certPassword = "";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertPassword"))) {
                certPassword = context.getInput("SSLClientCertPassword");
            }
            String certSubject = "*";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertSubject"))) {
                certSubject = context.getInput("SSLClientCertSubject");
            }
            // A store type that fails to parse comes back as -1. The method then throws with the
            // raw input value, before anything is passed to setSSLClientCert.
            if (certType == -1) {
                throw new ConnectorException("The SSLClientCertType value \'" + context.getInput("SSLClientCertType") + "\' is invalid.");
            }
            conn.setSSLClientCert(certType, certPath, certPassword, certSubject);
        }
        int count;
        // internalconfig can hold several values. Each one, by index, goes to config in order,
        // after every other setting in this method.
        if (context.getInputCount("internalconfig") > 0) {
            count = context.getInputCount("internalconfig");
            for (int i = 0; i < count; ++i) {
                conn.config(context.getInput("internalconfig", i));
            }
        }
    }
    /**
     * Runs the same sequence as the SharePointConnectionV1 overload, through the
     * SharePointConnectionV2 setters. The two bodies match step for step, so a change to one
     * usually belongs in the other too.
     */
    public static void configureConnection(RSBContext context, SharePointConnectionV2 conn) throws RSBException {
        SharePointConnectorUtils.requireInput("siteurl", context);
        String siteurl = context.getInput("siteurl");
        String subsite = context.getInput(SharePointConnectorUtils.subsiteInput);
        // A subsite input of an empty string behaves like no subsite; siteurl is used unchanged.
        siteurl = SharePointConnectorUtils.joinUrlPath(siteurl, subsite);
        conn.setSiteUrl(siteurl);
        // For example, a timeout input of 120 reaches setTimeout as 120, and an empty one reaches
        // it as 60.
        long timeout = RSBUtils.getAsLong(SharePointConnectorUtils.getInputOrDefault("timeout", context, "60"));
        conn.setTimeout((int) timeout);
        conn.setUser(context.getInput("user"));
        conn.setPassword(context.getInput("password"));
        String ssodomain = context.getInput("ssodomain");
        if (!StringUtils.isNullOrEmpty(ssodomain)) {
            conn.config("SSODomain=" + ssodomain);
        }
        String internalSecurityApi = context.getInput("UseInternalSecurityAPI");
        if (!StringUtils.isNullOrEmpty(internalSecurityApi)) {
            conn.config("UseInternalSecurityAPI=" + internalSecurityApi);
        }
        int loglevel = StringUtils.toInt(context.getInput("verbosity"), 0);
            
        // The same mapping as in the other overloads: a verbosity of 2 sends LogLevel=1, and a
        // verbosity of 9 is capped at LogLevel=3.
        try {
            int level = SharePointConnectorUtils.toLogLevel(loglevel);
            conn.config("LogLevel=" + level);
        } catch (Exception e) {
        }

        String recordToFile = context.getInput("recordtofile");
        if (!StringUtils.isNullOrEmpty(recordToFile)) {
            conn.config("RecordToFile=\"" + recordToFile + "\"");
        }

        conn.config("UserAgent=Sample Connector Engine - www.sample.example - Accepts: gzip");
        conn.config("SSLIncludeCertChain=True");
        String authscheme = "none";
        // For example, NTLM lowercases to ntlm and reaches setAuthScheme as 4.
        if (!StringUtils.isNullOrEmpty(context.getInput("authscheme"))) {
            authscheme = context.getInput("authscheme").toLowerCase();
        }

        int st;
        if (authscheme.equals("basic")) {
            st = 0;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("digest")) {
            st = 1;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("proprietary")) {
            st = 2;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("none")) {
            st = 3;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("ntlm")) {
            st = 4;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("negotiate")) {
            st = 5;
            conn.setAuthScheme(st);
            // These Kerberos-related settings are sent before the optional realm and KDC, and they
            // are sent even when neither of those inputs is given.
            conn.config("AllowNTLMFallback=True");
            conn.config("PreAuthenticate=True");
            conn.config("RetryErrorCodes=415");
            conn.config("AutoSetKerberosProps=true");
            String kerberosrealm = context.getInput("kerberosrealm");
            if (!StringUtils.isNullOrEmpty(kerberosrealm)) {
                conn.config("KerberosRealm=" + kerberosrealm);
            }

            String kerberoskdc = context.getInput("kerberoskdc");
            if (!StringUtils.isNullOrEmpty(kerberoskdc)) {
                conn.config("KerberosKDC=" + kerberoskdc);
            }
        } else if (authscheme.equals("forms")) {
            conn.config("FormBasedAuth=True");
        }

        boolean usesystemsspi = StringUtils.toBoolean(context.getInput("usesystemsspi"), false);
        if (usesystemsspi) {
            conn.config("UseSystemSSPI=" + usesystemsspi);
        }

        boolean usentlmv2 = StringUtils.toBoolean(context.getInput("usentlmv2"), false);
        if (usentlmv2) {
            conn.config("UseNTLMV2=" + usentlmv2);
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("accesstoken"))) {
            conn.config("Authorization=" + context.getInput("accesstoken"));
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("kerberostoken"))) {
            conn.config("KerberosToken=" + context.getInput("kerberostoken"));
        }

        String kerberosspn = context.getInput("kerberosspn");
        if (!StringUtils.isNullOrEmpty(kerberosspn)) {
            conn.config("KerberosSPN=\"" + kerberosspn + "\"");
        }

        String edition = context.getInput("edition");
        boolean usesso = StringUtils.toBoolean(context.getInput("usesso"), false);
        // An edition written as SharePointOnline, with capitals, does not match this exact
        // comparison, so the scheme from authscheme stays in force.
        if (!StringUtils.isNullOrEmpty(edition) && (edition.equals("sharepointonline") || edition.equals("online"))) {
            if (usesso) {
                conn.config("SPOnlineSSO=true");
                conn.config("FollowRedirects=1");
            }

            conn.setAuthScheme(CODE_7);
        }

        String cookies = context.getInput("cookies");
        if (!StringUtils.isNullOrEmpty(cookies)) {
            if (cookies.equals("*")) {
                cookies = getCookies(context.getInput("siteurl"));
            }

            // For example, edition SharePointOnPremise with usesso true sends httpcookies, while
            // the same edition without usesso sends SPOnlineSecurityCookies.
            if (StringUtils.equalsIgnoreCase(edition, "sharepointonpremise") && usesso) {
                conn.config("httpcookies=" + cookies);
            } else {
                conn.config("SPOnlineSecurityCookies=" + cookies);
            }
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("firewall_server"))) {
            conn.initFirewall();
            conn.setFirewallHost(context.getInput("firewall_server"));
            long firewallPort = RSBUtils.getAsLong(context.getInput("firewall_port"));
            conn.setFirewallPort((int) firewallPort);
            conn.setFirewallUser(context.getInput("firewall_user"));
            conn.setFirewallPassword(context.getInput("firewall_password"));
            // For example, socks5 uppercases to SOCKS5 and sets firewall type 3, while an empty
            // input becomes NONE and sets nothing.
            String firewallType = getInputOrDefault("firewall_type", context, "NONE").toUpperCase();
            int firewallTypeCode = 0;
            if (firewallType.equals("TUNNEL")) {
                firewallTypeCode = 1;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS4")) {
                firewallTypeCode = 2;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS5")) {
                firewallTypeCode = 3;
                conn.setFirewallType(firewallTypeCode);
            }
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("proxy_server"))) {
            conn.initProxy();
            conn.setProxyServer(context.getInput("proxy_server"));
            long proxyPort = RSBUtils.getAsLong(context.getInput("proxy_port"));
            conn.setProxyPort((int) proxyPort);
            conn.setProxyUser(context.getInput("proxy_user"));
            conn.setProxyPassword(context.getInput("proxy_password"));
            conn.setProxySslType(getProxySslType(context));
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_exceptions"))) {
                conn.config("ProxyExceptionsList=" + context.getInput("proxy_exceptions"));
            }

            String proxyAuthScheme = "basic";
            // For example, proxy_authscheme NTLM sets code 4. An unrecognised value calls no
            // setter, so the proxy keeps whatever scheme initProxy left.
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_authscheme"))) {
                proxyAuthScheme = context.getInput("proxy_authscheme").toLowerCase();
            }

            int proxyAuthCode;
            if (proxyAuthScheme.equals("basic")) {
                proxyAuthCode = 0;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("digest")) {
                proxyAuthCode = 1;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("proprietary")) {
                proxyAuthCode = 2;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("none")) {
                proxyAuthCode = 3;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("ntlm")) {
                proxyAuthCode = 4;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("negotiate")) {
                proxyAuthCode = 5;
                conn.setProxyAuthScheme(proxyAuthCode);
            }
        } else if (!StringUtils.isNullOrEmpty(context.getInput("proxy_auto"))) {
            boolean proxyAuto = StringUtils.toBoolean(context.getInput("proxy_auto"), false);
            if (!StringUtils.equalsIgnoreCase("Windows", StringUtils.getOsName())) {
                proxyAuto = false;
            }

            conn.setProxyAutoDetect(proxyAuto);
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCert"))) {
            int certType = StringUtils.parseCertStoreType(context.getInput("SSLClientCertType"));
            String certPath = context.getInput("SSLClientCert");
            String certPassword = "";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertPassword"))) {
                certPassword = context.getInput("SSLClientCertPassword");
            }

            String certSubject = "*";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertSubject"))) {
                certSubject = context.getInput("SSLClientCertSubject");
            }

            // The parse result is checked only after the path, password and subject are gathered.
            // A bad type still throws before the certificate is applied.
            if (certType == -1) {
                throw new ConnectorException("The SSLClientCertType value \'" + context.getInput("SSLClientCertType") + "\' is invalid.");
            }
            
            conn.setSSLClientCert(certType, certPath, certPassword, certSubject);
        }

        int count;
        // The count is read again inside the branch; a count of zero skips the loop entirely.
        if (context.getInputCount("internalconfig") > 0) {
            count = context.getInputCount("internalconfig");

            for (int i = 0; i < count; ++i) {
                conn.config(context.getInput("internalconfig", i));
            }
        }

    }
    
    /**
     * The generic RSBConnection overload follows the same steps as the other overloads, plus a
     * DateInUtc=TRUE setting sent just before the internalconfig loop. An internalconfig entry
     * naming DateInUtc is therefore sent after it.
     */
    public static void configureConnection(RSBContext context, RSBConnection conn) throws RSBException {
        SharePointConnectorUtils.requireInput("siteurl", context);
        String siteurl = context.getInput("siteurl");
        String subsite = context.getInput(SharePointConnectorUtils.subsiteInput);
        // joinUrlPath never removes a leading slash from the subsite, so site plus /team gives
        // site//team.
        siteurl = SharePointConnectorUtils.joinUrlPath(siteurl, subsite);
        conn.setSiteUrl(siteurl);
        long timeout = RSBUtils.getAsLong(SharePointConnectorUtils.getInputOrDefault("timeout", context, "60"));
        conn.setTimeout((int)timeout);
        conn.setUser(context.getInput("user"));
        conn.setPassword(context.getInput("password"));
        String ssodomain = context.getInput("ssodomain");
        if (!StringUtils.isNullOrEmpty(ssodomain)) {
            conn.config("SSODomain=" + ssodomain);
        }
        
        String internalSecurityApi = context.getInput("UseInternalSecurityAPI");
        if (!StringUtils.isNullOrEmpty(internalSecurityApi)) {
            conn.config("UseInternalSecurityAPI=" + internalSecurityApi);
        }
        
        int loglevel = StringUtils.toInt(context.getInput("verbosity"), 0);
        
        // A verbosity of 0, 1 or any negative number gives LogLevel 0.
        try {
            int level = SharePointConnectorUtils.toLogLevel(loglevel);
            conn.config("LogLevel=" + level);
        } catch (Exception e) {
        }

        String recordToFile = context.getInput("recordtofile");
        if (!StringUtils.isNullOrEmpty(recordToFile)) {
            conn.config("RecordToFile=\"" + recordToFile + "\"");
        }

        conn.config("UserAgent=Sample Connector Engine - www.sample.example - Accepts: gzip");
        conn.config("SSLIncludeCertChain=True");
        // Lowercasing happens once here, so all the scheme branches compare against lowercase
        // literals only.
        String authscheme = "none";
        if (!StringUtils.isNullOrEmpty(context.getInput("authscheme"))) {
            authscheme = context.getInput("authscheme").toLowerCase();
        }

        int st;
        if (authscheme.equals("basic")) {
            st = 0;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("digest")) {
            st = 1;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("proprietary")) {
            st = 2;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("none")) {
            st = 3;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("ntlm")) {
            st = 4;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("negotiate")) {
            st = 5;
            conn.setAuthScheme(st);
            // AllowNTLMFallback, PreAuthenticate, RetryErrorCodes and AutoSetKerberosProps are
            // tied to negotiate alone; ntlm sets none of them.
            conn.config("AllowNTLMFallback=True");
            conn.config("PreAuthenticate=True");
            conn.config("RetryErrorCodes=415");
            conn.config("AutoSetKerberosProps=true");
            String kerberosrealm = context.getInput("kerberosrealm");
            if (!StringUtils.isNullOrEmpty(kerberosrealm)) {
                conn.config("KerberosRealm=" + kerberosrealm);
            }

            String kerberoskdc = context.getInput("kerberoskdc");
            if (!StringUtils.isNullOrEmpty(kerberoskdc)) {
                conn.config("KerberosKDC=" + kerberoskdc);
            }
        } else if (authscheme.equals("forms")) {
            conn.config("FormBasedAuth=True");
        }
        
        boolean usesystemsspi = StringUtils.toBoolean(context.getInput("usesystemsspi"), false);
        if (usesystemsspi) {
            conn.config("UseSystemSSPI=" + usesystemsspi);
        }
        
        boolean usentlmv2 = StringUtils.toBoolean(context.getInput("usentlmv2"), false);
        if (usentlmv2) {
            conn.config("UseNTLMV2=" + usentlmv2);
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("accesstoken"))) {
            conn.config("Authorization=" + context.getInput("accesstoken"));
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("kerberostoken"))) {
            conn.config("KerberosToken=" + context.getInput("kerberostoken"));
        }

        String kerberosspn = context.getInput("kerberosspn");
        if (!StringUtils.isNullOrEmpty(kerberosspn)) {
            conn.config("KerberosSPN=\"" + kerberosspn + "\"");
        }

        String edition = context.getInput("edition");
        boolean usesso = StringUtils.toBoolean(context.getInput("usesso"), false);
        if (!StringUtils.isNullOrEmpty(edition) && (edition.equals("sharepointonline") || edition.equals("online"))) {
            if (usesso) {
                conn.config("SPOnlineSSO=true");
                conn.config("FollowRedirects=1");
            }

            // The override happens whether or not usesso is true; usesso only adds the two SSO
            // settings above.
            conn.setAuthScheme(CODE_7);
        }

        String cookies = context.getInput("cookies");
        if (!StringUtils.isNullOrEmpty(cookies)) {
            if (cookies.equals("*")) {
                cookies = getCookies(context.getInput("siteurl"));
            }

            // The on-premise test uses equalsIgnoreCase, unlike the case-sensitive online test
            // above.
            if (StringUtils.equalsIgnoreCase(edition, "sharepointonpremise") && usesso) {
                conn.config("httpcookies=" + cookies);
            } else {
                conn.config("SPOnlineSecurityCookies=" + cookies);
            }
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("firewall_server"))) {
            conn.initFirewall();
            conn.setFirewallHost(context.getInput("firewall_server"));
            long firewallPort = RSBUtils.getAsLong(context.getInput("firewall_port"));
            conn.setFirewallPort((int)firewallPort);
            conn.setFirewallUser(context.getInput("firewall_user"));
            conn.setFirewallPassword(context.getInput("firewall_password"));
            // firewall_type is read through getInputOrDefault, so an empty value becomes NONE
            // before uppercasing.
            String firewallType = getInputOrDefault("firewall_type", context, "NONE").toUpperCase();
            int firewallTypeCode = 0;
            if (firewallType.equals("TUNNEL")) {
                firewallTypeCode = 1;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS4")) {
                firewallTypeCode = 2;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS5")) {
                firewallTypeCode = 3;
                conn.setFirewallType(firewallTypeCode);
            }
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("proxy_server"))) {
            conn.initProxy();
            conn.setProxyServer(context.getInput("proxy_server"));
            long proxyPort = RSBUtils.getAsLong(context.getInput("proxy_port"));
            conn.setProxyPort((int)proxyPort);
            conn.setProxyUser(context.getInput("proxy_user"));
            conn.setProxyPassword(context.getInput("proxy_password"));
            // The SSL type is set on every explicit proxy, and defaults to code 0 when
            // proxy_ssltype is empty.
            conn.setProxySslType(getProxySslType(context));
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_exceptions"))) {
                conn.config("ProxyExceptionsList=" + context.getInput("proxy_exceptions"));
            }

            String proxyAuthScheme = "basic";
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_authscheme"))) {
                proxyAuthScheme = context.getInput("proxy_authscheme").toLowerCase();
            }

            int proxyAuthCode;
            if (proxyAuthScheme.equals("basic")) {
                proxyAuthCode = 0;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("digest")) {
                proxyAuthCode = 1;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("proprietary")) {
                proxyAuthCode = 2;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("none")) {
                proxyAuthCode = 3;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("ntlm")) {
                proxyAuthCode = 4;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("negotiate")) {
                proxyAuthCode = 5;
                conn.setProxyAuthScheme(proxyAuthCode);
            }
        } else if (!StringUtils.isNullOrEmpty(context.getInput("proxy_auto"))) {
            boolean proxyAuto = StringUtils.toBoolean(context.getInput("proxy_auto"), false);
            // On a system whose name is not Windows, a proxy_auto of TRUE still ends as
            // setProxyAutoDetect(false).
            if (!StringUtils.equalsIgnoreCase("Windows", StringUtils.getOsName())) {
                proxyAuto = false;
            }

            conn.setProxyAutoDetect(proxyAuto);
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCert"))) {
            int certType = StringUtils.parseCertStoreType(context.getInput("SSLClientCertType"));
            String certPath = context.getInput("SSLClientCert");
            String certPassword = "";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertPassword"))) {
                certPassword = context.getInput("SSLClientCertPassword");
            }

            String certSubject = "*";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertSubject"))) {
                certSubject = context.getInput("SSLClientCertSubject");
            }

            // The message quotes the SSLClientCertType input as it was given, not the parsed
            // value.
            if (certType == -1) {
                throw new ConnectorException("The SSLClientCertType value \'" + context.getInput("SSLClientCertType") + "\' is invalid.");
            }

            conn.setSSLClientCert(certType, certPath, certPassword, certSubject);
        }

        // Only this overload sends DateInUtc=TRUE. It is placed before the internalconfig values,
        // which are sent after it.
        conn.config("DateInUtc=TRUE");
        int count;
        if (context.getInputCount("internalconfig") > 0) {
            count = context.getInputCount("internalconfig");

            for (int i = 0; i < count; ++i) {
                conn.config(context.getInput("internalconfig", i));
            }
        }
    }
    
    /**
     * Differs from the SharePointConnectionV1 overload in three places. SSLIncludeCertChain is
     * sent near the end instead of next to UserAgent. SynchronizeEvents=false is added. A
     * non-empty UseManagedSecurityAPI is converted with toBoolean, so only true or false is sent.
     */
    public static void configureConnection(RSBContext context, SharePointConnectionV4 conn) throws RSBException {
        SharePointConnectorUtils.requireInput("siteurl", context);
        String siteurl = context.getInput("siteurl");
        String subsite = context.getInput(SharePointConnectorUtils.subsiteInput);
        siteurl = SharePointConnectorUtils.joinUrlPath(siteurl, subsite);
        conn.setSiteUrl(siteurl);
        long timeout = RSBUtils.getAsLong(SharePointConnectorUtils.getInputOrDefault("timeout", context, "60"));
        conn.setTimeout((int) timeout);
        conn.setUser(context.getInput("user"));
        conn.setPassword(context.getInput("password"));
        String ssodomain = context.getInput("ssodomain");
        if (!StringUtils.isNullOrEmpty(ssodomain)) {
            conn.config("SSODomain=" + ssodomain);
        }

        // As in the V1, V2 and RSBConnection overloads, UseInternalSecurityAPI is copied as given.
        String internalSecurityApi = context.getInput("UseInternalSecurityAPI");
        if (!StringUtils.isNullOrEmpty(internalSecurityApi)) {
            conn.config("UseInternalSecurityAPI=" + internalSecurityApi);
        }
        
        int loglevel = StringUtils.toInt(context.getInput("verbosity"), 0);
            
        try {
            int level = SharePointConnectorUtils.toLogLevel(loglevel);
            conn.config("LogLevel=" + level);
        } catch (Exception e) {
        }

        String recordToFile = context.getInput("recordtofile");
        if (!StringUtils.isNullOrEmpty(recordToFile)) {
            conn.config("RecordToFile=\"" + recordToFile + "\"");
        }

        // Unlike the other overloads, no SSLIncludeCertChain setting follows UserAgent here; it is
        // sent further down.
        conn.config("UserAgent=Sample Connector Engine - www.sample.example - Accepts: gzip");
        String authscheme = "none";
        if (!StringUtils.isNullOrEmpty(context.getInput("authscheme"))) {
            authscheme = context.getInput("authscheme").toLowerCase();
        }

        int st;
        if (authscheme.equals("basic")) {
            st = 0;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("digest")) {
            st = 1;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("proprietary")) {
            st = 2;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("none")) {
            st = 3;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("ntlm")) {
            st = 4;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("negotiate")) {
            st = 5;
            conn.setAuthScheme(st);
            conn.config("AllowNTLMFallback=True");
            conn.config("PreAuthenticate=True");
            conn.config("RetryErrorCodes=415");
            conn.config("AutoSetKerberosProps=true");
            String kerberosrealm = context.getInput("kerberosrealm");
            if (!StringUtils.isNullOrEmpty(kerberosrealm)) {
                conn.config("KerberosRealm=" + kerberosrealm);
            }

            String kerberoskdc = context.getInput("kerberoskdc");
            if (!StringUtils.isNullOrEmpty(kerberoskdc)) {
                conn.config("KerberosKDC=" + kerberoskdc);
            }
        } else if (authscheme.equals("forms")) {
            conn.config("FormBasedAuth=True");
        }

        boolean usesystemsspi = StringUtils.toBoolean(context.getInput("usesystemsspi"), false);
        if (usesystemsspi) {
            conn.config("UseSystemSSPI=" + usesystemsspi);
        }

        boolean usentlmv2 = StringUtils.toBoolean(context.getInput("usentlmv2"), false);
        if (usentlmv2) {
            conn.config("UseNTLMV2=" + usentlmv2);
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("accesstoken"))) {
            conn.config("Authorization=" + context.getInput("accesstoken"));
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("kerberostoken"))) {
            conn.config("KerberosToken=" + context.getInput("kerberostoken"));
        }

        String kerberosspn = context.getInput("kerberosspn");
        if (!StringUtils.isNullOrEmpty(kerberosspn)) {
            conn.config("KerberosSPN=\"" + kerberosspn + "\"");
        }

        String edition = context.getInput("edition");
        boolean usesso = StringUtils.toBoolean(context.getInput("usesso"), false);
        if (!StringUtils.isNullOrEmpty(edition) && (edition.equals("sharepointonline") || edition.equals("online"))) {
            if (usesso) {
                conn.config("SPOnlineSSO=true");
                conn.config("FollowRedirects=1");
            }

            // CODE_7 is set here as in the other overloads, so the negotiate choice made above is
            // overwritten for the online edition.
            conn.setAuthScheme(CODE_7);
        }

        String cookies = context.getInput("cookies");
        if (!StringUtils.isNullOrEmpty(cookies)) {
            if (cookies.equals("*")) {
                cookies = getCookies(context.getInput("siteurl"));
            }

            if (StringUtils.equalsIgnoreCase(edition, "sharepointonpremise") && usesso) {
                conn.config("httpcookies=" + cookies);
            } else {
                conn.config("SPOnlineSecurityCookies=" + cookies);
            }
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("firewall_server"))) {
            conn.initFirewall();
            conn.setFirewallHost(context.getInput("firewall_server"));
            long firewallPort = RSBUtils.getAsLong(context.getInput("firewall_port"));
            conn.setFirewallPort((int) firewallPort);
            conn.setFirewallUser(context.getInput("firewall_user"));
            conn.setFirewallPassword(context.getInput("firewall_password"));
            String firewallType = getInputOrDefault("firewall_type", context, "NONE").toUpperCase();
            int firewallTypeCode = 0;
            if (firewallType.equals("TUNNEL")) {
                firewallTypeCode = 1;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS4")) {
                firewallTypeCode = 2;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS5")) {
                firewallTypeCode = 3;
                conn.setFirewallType(firewallTypeCode);
            }
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("proxy_server"))) {
            conn.initProxy();
            conn.setProxyServer(context.getInput("proxy_server"));
            long proxyPort = RSBUtils.getAsLong(context.getInput("proxy_port"));
            conn.setProxyPort((int) proxyPort);
            conn.setProxyUser(context.getInput("proxy_user"));
            conn.setProxyPassword(context.getInput("proxy_password"));
            // Proxy setters are called only after initProxy, in the same order as the firewall
            // setters after initFirewall.
            conn.setProxySslType(getProxySslType(context));
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_exceptions"))) {
                conn.config("ProxyExceptionsList=" + context.getInput("proxy_exceptions"));
            }

            String proxyAuthScheme = "basic";
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_authscheme"))) {
                proxyAuthScheme = context.getInput("proxy_authscheme").toLowerCase();
            }

            int proxyAuthCode;
            if (proxyAuthScheme.equals("basic")) {
                proxyAuthCode = 0;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("digest")) {
                proxyAuthCode = 1;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("proprietary")) {
                proxyAuthCode = 2;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("none")) {
                proxyAuthCode = 3;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("ntlm")) {
                proxyAuthCode = 4;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("negotiate")) {
                proxyAuthCode = 5;
                conn.setProxyAuthScheme(proxyAuthCode);
            }
        } else if (!StringUtils.isNullOrEmpty(context.getInput("proxy_auto"))) {
            boolean proxyAuto = StringUtils.toBoolean(context.getInput("proxy_auto"), false);
            if (!StringUtils.equalsIgnoreCase("Windows", StringUtils.getOsName())) {
                proxyAuto = false;
            }

            conn.setProxyAutoDetect(proxyAuto);
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCert"))) {
            int certType = StringUtils.parseCertStoreType(context.getInput("SSLClientCertType"));
            String certPath = context.getInput("SSLClientCert");
            String certPassword = "";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertPassword"))) {
                certPassword = context.getInput("SSLClientCertPassword");
            }

            String certSubject = "*";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertSubject"))) {
                certSubject = context.getInput("SSLClientCertSubject");
            }

            if (certType == -1) {
                throw new ConnectorException("The SSLClientCertType value \'" + context.getInput("SSLClientCertType") + "\' is invalid.");
            }

            conn.setSSLClientCert(certType, certPath, certPassword, certSubject);
        }

        // These two settings come after the certificate step but before internalconfig, so
        // internalconfig values are still sent after them.
        conn.config("SynchronizeEvents=false");
        conn.config("SSLIncludeCertChain=True");
        // The raw value is not passed through. It is converted with toBoolean, with false as the
        // fallback, unlike UseInternalSecurityAPI above, which is sent as given.
        String useManagedSecurityApi = context.getInput("UseManagedSecurityAPI");
        if (!StringUtils.isNullOrEmpty(useManagedSecurityApi)) {
            conn.config("UseManagedSecurityAPI=" + StringUtils.toBoolean(useManagedSecurityApi, false));
        }
    
        int count;
        if (context.getInputCount("internalconfig") > 0) {
            count = context.getInputCount("internalconfig");

            for (int i = 0; i < count; ++i) {
                conn.config(context.getInput("internalconfig", i));
            }
        }

    }
    
    /**
     * Follows the same steps as the SharePointConnectionV1 overload, except that the
     * UseInternalSecurityAPI input is never read. The SSL chain flag is sent next to UserAgent.
     */
    public static void configureConnection(RSBContext context, SharePointConnectionV5 conn) throws RSBException {
        SharePointConnectorUtils.requireInput("siteurl", context);
        String siteurl = context.getInput("siteurl");
        String subsite = context.getInput(SharePointConnectorUtils.subsiteInput);
        siteurl = SharePointConnectorUtils.joinUrlPath(siteurl, subsite);
        conn.setSiteUrl(siteurl);
        long timeout = RSBUtils.getAsLong(SharePointConnectorUtils.getInputOrDefault("timeout", context, "60"));
        conn.setTimeout((int) timeout);
        conn.setUser(context.getInput("user"));
        conn.setPassword(context.getInput("password"));
        String ssodomain = context.getInput("ssodomain");
        if (!StringUtils.isNullOrEmpty(ssodomain)) {
            conn.config("SSODomain=" + ssodomain);
        }

        // The verbosity step follows straight after SSODomain, because this overload has no
        // UseInternalSecurityAPI step.
        int loglevel = StringUtils.toInt(context.getInput("verbosity"), 0);

        try {
            int level = SharePointConnectorUtils.toLogLevel(loglevel);
            conn.config("LogLevel=" + level);
        } catch (Exception e) {
        }

        String recordToFile = context.getInput("recordtofile");
        if (!StringUtils.isNullOrEmpty(recordToFile)) {
            conn.config("RecordToFile=\"" + recordToFile + "\"");
        }

        conn.config("UserAgent=Sample Connector Engine - www.sample.example - Accepts: gzip");
        conn.config("SSLIncludeCertChain=True");
        String authscheme = "none";
        if (!StringUtils.isNullOrEmpty(context.getInput("authscheme"))) {
            authscheme = context.getInput("authscheme").toLowerCase();
        }

        int st;
        if (authscheme.equals("basic")) {
            st = 0;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("digest")) {
            st = 1;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("proprietary")) {
            st = 2;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("none")) {
            st = 3;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("ntlm")) {
            st = 4;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("negotiate")) {
            st = 5;
            conn.setAuthScheme(st);
            conn.config("AllowNTLMFallback=True");
            conn.config("PreAuthenticate=True");
            conn.config("RetryErrorCodes=415");
            conn.config("AutoSetKerberosProps=true");
            String kerberosrealm = context.getInput("kerberosrealm");
            if (!StringUtils.isNullOrEmpty(kerberosrealm)) {
                conn.config("KerberosRealm=" + kerberosrealm);
            }

            String kerberoskdc = context.getInput("kerberoskdc");
            if (!StringUtils.isNullOrEmpty(kerberoskdc)) {
                conn.config("KerberosKDC=" + kerberoskdc);
            }
        } else if (authscheme.equals("forms")) {
            conn.config("FormBasedAuth=True");
        }

        boolean usesystemsspi = StringUtils.toBoolean(context.getInput("usesystemsspi"), false);
        if (usesystemsspi) {
            conn.config("UseSystemSSPI=" + usesystemsspi);
        }

        boolean usentlmv2 = StringUtils.toBoolean(context.getInput("usentlmv2"), false);
        if (usentlmv2) {
            conn.config("UseNTLMV2=" + usentlmv2);
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("accesstoken"))) {
            conn.config("Authorization=" + context.getInput("accesstoken"));
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("kerberostoken"))) {
            conn.config("KerberosToken=" + context.getInput("kerberostoken"));
        }

        String kerberosspn = context.getInput("kerberosspn");
        if (!StringUtils.isNullOrEmpty(kerberosspn)) {
            conn.config("KerberosSPN=\"" + kerberosspn + "\"");
        }

        String edition = context.getInput("edition");
        boolean usesso = StringUtils.toBoolean(context.getInput("usesso"), false);
        // Either sharepointonline or online selects the online path, and an empty edition skips
        // it, since isNullOrEmpty is tested first.
        if (!StringUtils.isNullOrEmpty(edition) && (edition.equals("sharepointonline") || edition.equals("online"))) {
            if (usesso) {
                conn.config("SPOnlineSSO=true");
                conn.config("FollowRedirects=1");
            }

            conn.setAuthScheme(CODE_7);
        }

        String cookies = context.getInput("cookies");
        if (!StringUtils.isNullOrEmpty(cookies)) {
            // A literal * is the only special cookies value; any other text is sent unchanged.
            if (cookies.equals("*")) {
                cookies = getCookies(context.getInput("siteurl"));
            }

            if (StringUtils.equalsIgnoreCase(edition, "sharepointonpremise") && usesso) {
                conn.config("httpcookies=" + cookies);
            } else {
                conn.config("SPOnlineSecurityCookies=" + cookies);
            }
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("firewall_server"))) {
            conn.initFirewall();
            conn.setFirewallHost(context.getInput("firewall_server"));
            long firewallPort = RSBUtils.getAsLong(context.getInput("firewall_port"));
            conn.setFirewallPort((int) firewallPort);
            conn.setFirewallUser(context.getInput("firewall_user"));
            conn.setFirewallPassword(context.getInput("firewall_password"));
            // The firewall type comparison happens after uppercasing, so Tunnel, tunnel and TUNNEL
            // all set code 1.
            String firewallType = getInputOrDefault("firewall_type", context, "NONE").toUpperCase();
            int firewallTypeCode = 0;
            if (firewallType.equals("TUNNEL")) {
                firewallTypeCode = 1;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS4")) {
                firewallTypeCode = 2;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS5")) {
                firewallTypeCode = 3;
                conn.setFirewallType(firewallTypeCode);
            }
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("proxy_server"))) {
            conn.initProxy();
            conn.setProxyServer(context.getInput("proxy_server"));
            long proxyPort = RSBUtils.getAsLong(context.getInput("proxy_port"));
            conn.setProxyPort((int) proxyPort);
            conn.setProxyUser(context.getInput("proxy_user"));
            conn.setProxyPassword(context.getInput("proxy_password"));
            conn.setProxySslType(getProxySslType(context));
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_exceptions"))) {
                conn.config("ProxyExceptionsList=" + context.getInput("proxy_exceptions"));
            }

            String proxyAuthScheme = "basic";
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_authscheme"))) {
                proxyAuthScheme = context.getInput("proxy_authscheme").toLowerCase();
            }

            int proxyAuthCode;
            if (proxyAuthScheme.equals("basic")) {
                proxyAuthCode = 0;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("digest")) {
                proxyAuthCode = 1;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("proprietary")) {
                proxyAuthCode = 2;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("none")) {
                proxyAuthCode = 3;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("ntlm")) {
                proxyAuthCode = 4;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("negotiate")) {
                proxyAuthCode = 5;
                conn.setProxyAuthScheme(proxyAuthCode);
            }
        } else if (!StringUtils.isNullOrEmpty(context.getInput("proxy_auto"))) {
            // toBoolean receives false as its fallback, so a value it cannot read as true leaves
            // auto-detection off.
            boolean proxyAuto = StringUtils.toBoolean(context.getInput("proxy_auto"), false);
            if (!StringUtils.equalsIgnoreCase("Windows", StringUtils.getOsName())) {
                proxyAuto = false;
            }

            conn.setProxyAutoDetect(proxyAuto);
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCert"))) {
            int certType = StringUtils.parseCertStoreType(context.getInput("SSLClientCertType"));
            String certPath = context.getInput("SSLClientCert");
            String certPassword = "";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertPassword"))) {
                certPassword = context.getInput("SSLClientCertPassword");
            }

            String certSubject = "*";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertSubject"))) {
                certSubject = context.getInput("SSLClientCertSubject");
            }

            // certType is -1 only when parseCertStoreType rejects the input, so an empty
            // SSLClientCertType passes this check only if that parser accepts it.
            if (certType == -1) {
                throw new ConnectorException("The SSLClientCertType value \'" + context.getInput("SSLClientCertType") + "\' is invalid.");
            }

            conn.setSSLClientCert(certType, certPath, certPassword, certSubject);
        }

        int count;
        if (context.getInputCount("internalconfig") > 0) {
            count = context.getInputCount("internalconfig");

            for (int i = 0; i < count; ++i) {
                conn.config(context.getInput("internalconfig", i));
            }
        }
    }
    
    /**
     * Matches the SharePointConnectionV5 overload step for step for a SharePointConnectionV6, and
     * likewise never reads UseInternalSecurityAPI.
     */
    public static void configureConnection(RSBContext context, SharePointConnectionV6 conn) throws RSBException {
        SharePointConnectorUtils.requireInput("siteurl", context);
        String siteurl = context.getInput("siteurl");
        String subsite = context.getInput(SharePointConnectorUtils.subsiteInput);
        siteurl = SharePointConnectorUtils.joinUrlPath(siteurl, subsite);
        conn.setSiteUrl(siteurl);
        long timeout = RSBUtils.getAsLong(SharePointConnectorUtils.getInputOrDefault("timeout", context, "60"));
        conn.setTimeout((int) timeout);
        conn.setUser(context.getInput("user"));
        conn.setPassword(context.getInput("password"));
        String ssodomain = context.getInput("ssodomain");
        if (!StringUtils.isNullOrEmpty(ssodomain)) {
            conn.config("SSODomain=" + ssodomain);
        }

        // Verbosity is read even without a logfile input; LogLevel is sent to the connection
        // either way.
        int loglevel = StringUtils.toInt(context.getInput("verbosity"), 0);

        try {
            int level = SharePointConnectorUtils.toLogLevel(loglevel);
            conn.config("LogLevel=" + level);
        } catch (Exception e) {
        }

        String recordToFile = context.getInput("recordtofile");
        if (!StringUtils.isNullOrEmpty(recordToFile)) {
            conn.config("RecordToFile=\"" + recordToFile + "\"");
        }

        conn.config("UserAgent=Sample Connector Engine - www.sample.example - Accepts: gzip");
        conn.config("SSLIncludeCertChain=True");
        String authscheme = "none";
        if (!StringUtils.isNullOrEmpty(context.getInput("authscheme"))) {
            authscheme = context.getInput("authscheme").toLowerCase();
        }

        int st;
        if (authscheme.equals("basic")) {
            st = 0;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("digest")) {
            st = 1;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("proprietary")) {
            st = 2;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("none")) {
            st = 3;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("ntlm")) {
            st = 4;
            conn.setAuthScheme(st);
        } else if (authscheme.equals("negotiate")) {
            // Code 5 set here is the value the V6 logConnection overload tests to decide whether
            // to write the Kerberos trace.
            st = 5;
            conn.setAuthScheme(st);
            conn.config("AllowNTLMFallback=True");
            conn.config("PreAuthenticate=True");
            conn.config("RetryErrorCodes=415");
            conn.config("AutoSetKerberosProps=true");
            String kerberosrealm = context.getInput("kerberosrealm");
            if (!StringUtils.isNullOrEmpty(kerberosrealm)) {
                conn.config("KerberosRealm=" + kerberosrealm);
            }

            String kerberoskdc = context.getInput("kerberoskdc");
            if (!StringUtils.isNullOrEmpty(kerberoskdc)) {
                conn.config("KerberosKDC=" + kerberoskdc);
            }
        } else if (authscheme.equals("forms")) {
            conn.config("FormBasedAuth=True");
        }

        boolean usesystemsspi = StringUtils.toBoolean(context.getInput("usesystemsspi"), false);
        if (usesystemsspi) {
            conn.config("UseSystemSSPI=" + usesystemsspi);
        }

        boolean usentlmv2 = StringUtils.toBoolean(context.getInput("usentlmv2"), false);
        if (usentlmv2) {
            conn.config("UseNTLMV2=" + usentlmv2);
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("accesstoken"))) {
            conn.config("Authorization=" + context.getInput("accesstoken"));
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("kerberostoken"))) {
            conn.config("KerberosToken=" + context.getInput("kerberostoken"));
        }

        String kerberosspn = context.getInput("kerberosspn");
        if (!StringUtils.isNullOrEmpty(kerberosspn)) {
            conn.config("KerberosSPN=\"" + kerberosspn + "\"");
        }

        String edition = context.getInput("edition");
        boolean usesso = StringUtils.toBoolean(context.getInput("usesso"), false);
        if (!StringUtils.isNullOrEmpty(edition) && (edition.equals("sharepointonline") || edition.equals("online"))) {
            if (usesso) {
                conn.config("SPOnlineSSO=true");
                conn.config("FollowRedirects=1");
            }

            // After this call the V6 connection reports scheme 7, so its Kerberos trace is skipped
            // even if negotiate was requested.
            conn.setAuthScheme(CODE_7);
        }

        String cookies = context.getInput("cookies");
        if (!StringUtils.isNullOrEmpty(cookies)) {
            if (cookies.equals("*")) {
                cookies = getCookies(context.getInput("siteurl"));
            }

            if (StringUtils.equalsIgnoreCase(edition, "sharepointonpremise") && usesso) {
                conn.config("httpcookies=" + cookies);
            } else {
                conn.config("SPOnlineSecurityCookies=" + cookies);
            }
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("firewall_server"))) {
            conn.initFirewall();
            conn.setFirewallHost(context.getInput("firewall_server"));
            long firewallPort = RSBUtils.getAsLong(context.getInput("firewall_port"));
            conn.setFirewallPort((int) firewallPort);
            conn.setFirewallUser(context.getInput("firewall_user"));
            conn.setFirewallPassword(context.getInput("firewall_password"));
            // A value outside TUNNEL, SOCKS4 and SOCKS5 is kept silently; no error is raised for
            // it.
            String firewallType = getInputOrDefault("firewall_type", context, "NONE").toUpperCase();
            int firewallTypeCode = 0;
            if (firewallType.equals("TUNNEL")) {
                firewallTypeCode = 1;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS4")) {
                firewallTypeCode = 2;
                conn.setFirewallType(firewallTypeCode);
            } else if (firewallType.equals("SOCKS5")) {
                firewallTypeCode = 3;
                conn.setFirewallType(firewallTypeCode);
            }
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("proxy_server"))) {
            conn.initProxy();
            conn.setProxyServer(context.getInput("proxy_server"));
            long proxyPort = RSBUtils.getAsLong(context.getInput("proxy_port"));
            conn.setProxyPort((int) proxyPort);
            conn.setProxyUser(context.getInput("proxy_user"));
            conn.setProxyPassword(context.getInput("proxy_password"));
            // getProxySslType reads only the first proxy_ssltype value (index 0), even if several
            // are given.
            conn.setProxySslType(getProxySslType(context));
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_exceptions"))) {
                conn.config("ProxyExceptionsList=" + context.getInput("proxy_exceptions"));
            }

            String proxyAuthScheme = "basic";
            if (!StringUtils.isNullOrEmpty(context.getInput("proxy_authscheme"))) {
                proxyAuthScheme = context.getInput("proxy_authscheme").toLowerCase();
            }

            int proxyAuthCode;
            if (proxyAuthScheme.equals("basic")) {
                proxyAuthCode = 0;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("digest")) {
                proxyAuthCode = 1;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("proprietary")) {
                proxyAuthCode = 2;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("none")) {
                proxyAuthCode = 3;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("ntlm")) {
                proxyAuthCode = 4;
                conn.setProxyAuthScheme(proxyAuthCode);
            } else if (proxyAuthScheme.equals("negotiate")) {
                proxyAuthCode = 5;
                conn.setProxyAuthScheme(proxyAuthCode);
            }
        } else if (!StringUtils.isNullOrEmpty(context.getInput("proxy_auto"))) {
            boolean proxyAuto = StringUtils.toBoolean(context.getInput("proxy_auto"), false);
            if (!StringUtils.equalsIgnoreCase("Windows", StringUtils.getOsName())) {
                proxyAuto = false;
            }

            conn.setProxyAutoDetect(proxyAuto);
        }

        if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCert"))) {
            int certType = StringUtils.parseCertStoreType(context.getInput("SSLClientCertType"));
            String certPath = context.getInput("SSLClientCert");
            String certPassword = "";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertPassword"))) {
                certPassword = context.getInput("SSLClientCertPassword");
            }

            String certSubject = "*";
            if (!StringUtils.isNullOrEmpty(context.getInput("SSLClientCertSubject"))) {
                certSubject = context.getInput("SSLClientCertSubject");
            }

            if (certType == -1) {
                throw new ConnectorException("The SSLClientCertType value \'" + context.getInput("SSLClientCertType") + "\' is invalid.");
            }

            conn.setSSLClientCert(certType, certPath, certPassword, certSubject);
        }

        int count;
        // The loop reads each internalconfig value by index and passes it to config as a complete
        // setting string.
        if (context.getInputCount("internalconfig") > 0) {
            count = context.getInputCount("internalconfig");

            for (int i = 0; i < count; ++i) {
                conn.config(context.getInput("internalconfig", i));
            }
        }
    }
    
    /**
     * Writes diagnostic traces for a finished connection to the file named by the logfile input,
     * and does nothing when that input is empty. When the scheme code is 5 it writes the
     * KerberosLog setting at level 3, then the RecordToString setting at level 2. Every exception
     * is caught and dropped, so logging cannot interrupt the caller even though RSBException is
     * declared.
     */
    public static void logConnection(RSBContext context, RSBConnection conn) throws RSBException {
        try {
            String logfile = context.getInput("logfile");
            if (!StringUtils.isNullOrEmpty(logfile)) {
                // ConnectionId only labels the lines; it is placed into {0}, and the trace text
                // into {1}.
                String connectionid = context.getInput("ConnectionId");
                // Only code 5, negotiate, triggers the Kerberos trace. A connection switched to
                // CODE_7 for the online edition gets none.
                if (conn.getAuthScheme() == 5) {
                    Logger.forFile(logfile).log(3, "[Connection: {0}]\t{1}", new String[]{connectionid, "\r\nKerberosLog:" + conn.config("KerberosLog")});
                }

                // Nothing is written when RecordToString is empty. Otherwise a CRLF is appended
                // and the text is passed through formatLogText first.
                String recordtostring = conn.config("RecordToString");
                if (!StringUtils.isNullOrEmpty(recordtostring)) {
                    Logger.forFile(logfile).log(2, "[Connection: {0}]\t{1}", new String[]{connectionid, StringUtils.formatLogText(recordtostring + "\r\n")});
                }
            }
        } catch (Exception e) {
        }

    }
    /**
     * The same trace logic as the RSBConnection overload, reading KerberosLog and RecordToString
     * from a SharePointConnectionV2.
     */
    public static void logConnection(RSBContext context, SharePointConnectionV2 conn) throws RSBException {
        try {
            String logfile = context.getInput("logfile");
            if (!StringUtils.isNullOrEmpty(logfile)) {
                String connectionid = context.getInput("ConnectionId");
                if (conn.getAuthScheme() == 5) {
                    Logger.forFile(logfile).log(3, "[Connection: {0}]\t{1}", new String[]{connectionid, "\r\nKerberosLog:" + conn.config("KerberosLog")});
                }

                String recordtostring = conn.config("RecordToString");
                if (!StringUtils.isNullOrEmpty(recordtostring)) {
                    Logger.forFile(logfile).log(2, "[Connection: {0}]\t{1}", new String[]{connectionid, StringUtils.formatLogText(recordtostring + "\r\n")});
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The same trace logic for a SharePointConnectionV1; like the others, it stays silent when
     * logfile is empty.
     */
    public static void logConnection(RSBContext context, SharePointConnectionV1 conn) throws RSBException {
        try {
            String logfile = context.getInput("logfile");
            if (!StringUtils.isNullOrEmpty(logfile)) {
                String connectionid = context.getInput("ConnectionId");
                if (conn.getAuthScheme() == 5) {
                    Logger.forFile(logfile).log(3, "[Connection: {0}]\t{1}", new String[]{connectionid, "\r\nKerberosLog:" + conn.config("KerberosLog")});
                }

                String recordtostring = conn.config("RecordToString");
                if (!StringUtils.isNullOrEmpty(recordtostring)) {
                    Logger.forFile(logfile).log(2, "[Connection: {0}]\t{1}", new String[]{connectionid, StringUtils.formatLogText(recordtostring + "\r\n")});
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The same trace logic for a SharePointConnectionV4, with exceptions caught the same way.
     */
    public static void logConnection(RSBContext context, SharePointConnectionV4 conn) throws RSBException {
        try {
            String logfile = context.getInput("logfile");
            if (!StringUtils.isNullOrEmpty(logfile)) {
                String connectionid = context.getInput("ConnectionId");
                if (conn.getAuthScheme() == 5) {
                    Logger.forFile(logfile).log(3, "[Connection: {0}]\t{1}", new String[]{connectionid, "\r\nKerberosLog:" + conn.config("KerberosLog")});
                }

                String recordtostring = conn.config("RecordToString");
                if (!StringUtils.isNullOrEmpty(recordtostring)) {
                    Logger.forFile(logfile).log(2, "[Connection: {0}]\t{1}", new String[]{connectionid, StringUtils.formatLogText(recordtostring + "\r\n")});
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The SharePointConnectionV6 overload declares no checked exception, which lets the V6
     * logConnectionError omit it as well.
     */
    public static void logConnection(RSBContext context, SharePointConnectionV6 conn) {
        try {
            String logfile = context.getInput("logfile");
            if (!StringUtils.isNullOrEmpty(logfile)) {
                String connectionid = context.getInput("ConnectionId");
                if (conn.getAuthScheme() == 5) {
                    Logger.forFile(logfile).log(3, "[Connection: {0}]\t{1}", new String[]{connectionid, "\r\nKerberosLog:" + conn.config("KerberosLog")});
                }

                String recordtostring = conn.config("RecordToString");
                if (!StringUtils.isNullOrEmpty(recordtostring)) {
                    Logger.forFile(logfile).log(2, "[Connection: {0}]\t{1}", new String[]{connectionid, StringUtils.formatLogText(recordtostring + "\r\n")});
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Writes one level-3 line carrying the exception message when logfile is set. A null message
     * shows as Error returned:null through string concatenation, and any failure while logging is
     * swallowed.
     */
    public static void logError(RSBContext context, Exception e) {
        try {
            String logfile = context.getInput("logfile");
            if (!StringUtils.isNullOrEmpty(logfile)) {
                String connectionid = context.getInput("ConnectionId");
                Logger.forFile(logfile).log(3, "[Connection: {0}]\t{1}", new String[]{connectionid, "\r\nError returned:" + e.getMessage()});
            }
        } catch (Exception e1) {
        }

    }

    /**
     * The same trace logic for a SharePointConnectionV5.
     */
    public static void logConnection(RSBContext context, SharePointConnectionV5 conn) throws RSBException {
        try {
            String logfile = context.getInput("logfile");
            if (!StringUtils.isNullOrEmpty(logfile)) {
                String connectionid = context.getInput("ConnectionId");
                if (conn.getAuthScheme() == 5) {
                    Logger.forFile(logfile).log(3, "[Connection: {0}]\t{1}", new String[]{connectionid, "\r\nKerberosLog:" + conn.config("KerberosLog")});
                }

                String recordtostring = conn.config("RecordToString");
                if (!StringUtils.isNullOrEmpty(recordtostring)) {
                    Logger.forFile(logfile).log(2, "[Connection: {0}]\t{1}", new String[]{connectionid, StringUtils.formatLogText(recordtostring + "\r\n")});
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Connection traces are written before the error line, so the log reads in the order of
     * events. Both steps do nothing without a logfile input.
     */
    public static void logConnectionError(RSBContext context, RSBConnection conn, Exception e) throws RSBException {
        SharePointConnectorUtils.logConnection(context, conn);
        SharePointConnectorUtils.logError(context, e);
    }
    
    /**
     * Same pairing for a SharePointConnectionV2: traces first, then the error message.
     */
    public static void logConnectionError(RSBContext context, SharePointConnectionV2 conn, Exception e) throws RSBException {
        SharePointConnectorUtils.logConnection(context, conn);
        SharePointConnectorUtils.logError(context, e);
    }

    /**
     * Same pairing for a SharePointConnectionV1.
     */
    public static void logConnectionError(RSBContext context, SharePointConnectionV1 conn, Exception e) throws RSBException {
        SharePointConnectorUtils.logConnection(context, conn);
        SharePointConnectorUtils.logError(context, e);
    }

    /**
     * Same pairing for a SharePointConnectionV4.
     */
    public static void logConnectionError(RSBContext context, SharePointConnectionV4 conn, Exception e) throws RSBException {
        SharePointConnectorUtils.logConnection(context, conn);
        SharePointConnectorUtils.logError(context, e);
    }

    /**
     * Same pairing for a SharePointConnectionV5.
     */
    public static void logConnectionError(RSBContext context, SharePointConnectionV5 conn, Exception e) throws RSBException {
        SharePointConnectorUtils.logConnection(context, conn);
        SharePointConnectorUtils.logError(context, e);
    }

    /**
     * Same pairing for a SharePointConnectionV6. No checked exception is declared, because neither
     * call declares one.
     */
    public static void logConnectionError(RSBContext context, SharePointConnectionV6 conn, Exception e) {
        SharePointConnectorUtils.logConnection(context, conn);
        SharePointConnectorUtils.logError(context, e);
    }

    /**
     * Rewrites a server date into usDateTimeFormat. Null or empty input is returned unchanged. An
     * unparsable value is returned as given, except that a compact value has already gained its
     * dashes by then.
     */
    public static String normalizeDate(String date) {
        if (StringUtils.isNullOrEmpty(date)) {
            return date;
        } else {
            // Compact dates such as 20200131... get dashes inserted before parsing.
            if (date.indexOf("-") < 0 && date.length() > 8) {
                // Positions 0-4, 4-6 and 6-8 become year, month and day, and the rest is kept, so
                // a value of the form yyyyMMdd HH:mm:ss becomes yyyy-MM-dd HH:mm:ss. An
                // eight-character value is not longer than 8 and is left alone.
                date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + date.substring(8);
            }

            try {
                // Parsing uses dateTimeFormat, so a value that already has dashes must also match
                // yyyy-MM-dd HH:mm:ss; otherwise the catch returns it untouched.
                return DateConverter.parse(date, SharePointConnectorUtils.dateTimeFormat).format(SharePointConnectorUtils.usDateTimeFormat);
            } catch (Exception e) {
                return date;
            }
        }
    }

    /**
     * Reformats a date string into isoDateFormat and lets DateConverter parse it without an
     * explicit pattern. Unlike normalizeDate, parse failures propagate to the caller;
     * convertInputValue relies on this for type 93.
     */
    public static String formatIsoDateTime(String date) throws RSBException {
        return DateConverter.parse(date).format(SharePointConnectorUtils.isoDateFormat);
    }

    /**
     * Emits one output row per Hashtable in items. Every key becomes an output named by the key,
     * with the value turned into a string, and then pushItem is called. Elements must be
     * Hashtables with String keys, or the casts throw ClassCastException.
     */
    public static void pushItems(RSBContext context, Vector items) throws RSBException {
        for(int i = 0; i < items.size(); ++i) {
            Hashtable item = (Hashtable)items.get(i);
            Enumeration en = item.keys();

            while(en.hasMoreElements()) {
                String key = (String)en.nextElement();
                Object value = item.get(key);
                context.setOutput(key, "" + value);
            }

            // The title and description keys are also set as ordinary outputs by the loop above.
            // If either key is absent, get returns null and the concatenation passes the text
            // null.
            context.pushItem("" + item.get(SharePointConnectorUtils.itemTitleKey), "" + item.get(SharePointConnectorUtils.itemDescKey));
        }

    }

    public static String xpathAttribute(String attrName) {
        return "./@" + attrName;
    }

    /**
     * Builds the name-to-id table on the first call and returns the same Hashtable afterwards. The
     * method is synchronized, so concurrent first calls cannot build it twice. Ids are decimal
     * strings and each one is unique, which is what lets getListTemplateName return a single name.
     */
    private static synchronized Hashtable getListTemplateIds() {
        if (SharePointConnectorUtils.listTemplateIds == null) {
            SharePointConnectorUtils.listTemplateIds = new Hashtable();
            SharePointConnectorUtils.listTemplateIds.put("GenericList", "100");
            SharePointConnectorUtils.listTemplateIds.put("DocumentLibrary", "101");
            SharePointConnectorUtils.listTemplateIds.put("Survey", "102");
            SharePointConnectorUtils.listTemplateIds.put("Links", "103");
            SharePointConnectorUtils.listTemplateIds.put("Announcements", "104");
            SharePointConnectorUtils.listTemplateIds.put("Contacts", "105");
            SharePointConnectorUtils.listTemplateIds.put("Events", "106");
            SharePointConnectorUtils.listTemplateIds.put("Tasks", "107");
            SharePointConnectorUtils.listTemplateIds.put("DiscussionBoard", "108");
            SharePointConnectorUtils.listTemplateIds.put("PictureLibrary", "109");
            SharePointConnectorUtils.listTemplateIds.put("DataSources", "110");
            SharePointConnectorUtils.listTemplateIds.put("WebTemplateCatalog", "111");
            SharePointConnectorUtils.listTemplateIds.put("UserInformation", "112");
            SharePointConnectorUtils.listTemplateIds.put("WebPartCatalog", "113");
            SharePointConnectorUtils.listTemplateIds.put("ListTemplateCatalog", "114");
            SharePointConnectorUtils.listTemplateIds.put("XMLForm", "115");
            SharePointConnectorUtils.listTemplateIds.put("MasterPageCatalog", "116");
            SharePointConnectorUtils.listTemplateIds.put("NoCodeWorkflows", "117");
            SharePointConnectorUtils.listTemplateIds.put("WorkflowProcess", "118");
            SharePointConnectorUtils.listTemplateIds.put("WebPageLibrary", "119");
            SharePointConnectorUtils.listTemplateIds.put("CustomGrid", "120");
            SharePointConnectorUtils.listTemplateIds.put("DataConnectionLibrary", "130");
            SharePointConnectorUtils.listTemplateIds.put("WorkflowHistory", "140");
            SharePointConnectorUtils.listTemplateIds.put("GanttTasks", "150");
            SharePointConnectorUtils.listTemplateIds.put("Meetings", "200");
            SharePointConnectorUtils.listTemplateIds.put("Agenda", "201");
            SharePointConnectorUtils.listTemplateIds.put("MeetingUser", "202");
            SharePointConnectorUtils.listTemplateIds.put("Decision", "204");
            SharePointConnectorUtils.listTemplateIds.put("MeetingObjective", "207");
            SharePointConnectorUtils.listTemplateIds.put("TextBox", "210");
            SharePointConnectorUtils.listTemplateIds.put("ThingsToBring", "211");
            SharePointConnectorUtils.listTemplateIds.put("HomePageLibrary", "212");
            SharePointConnectorUtils.listTemplateIds.put("Posts", "301");
            SharePointConnectorUtils.listTemplateIds.put("Comments", "302");
            SharePointConnectorUtils.listTemplateIds.put("Categories", "303");
            SharePointConnectorUtils.listTemplateIds.put("ExternalList", "600");
            SharePointConnectorUtils.listTemplateIds.put("IssueTracking", "1100");
            SharePointConnectorUtils.listTemplateIds.put("AdminTasks", "1200");
        }

        return SharePointConnectorUtils.listTemplateIds;
    }

    /**
     * Exact, case-sensitive lookup by name: Tasks gives 107, while tasks gives null.
     */
    public static String getListTemplateId(String templateName) {
        Hashtable templateIds = getListTemplateIds();
        return templateIds.containsKey(templateName) ? (String)templateIds.get(templateName) : null;
    }

    /**
     * Reverse lookup that scans every entry and compares ids ignoring case. An empty or null id is
     * returned unchanged. For example, 101 gives DocumentLibrary and 999 gives null.
     */
    public static String getListTemplateName(String templateId) {
        if (StringUtils.isNullOrEmpty(templateId)) {
            return templateId;
        } else {
            Hashtable templateIds = getListTemplateIds();

            Enumeration en = templateIds.keys();
            while (en.hasMoreElements()) {
                String key = (String)en.nextElement();
                if (((String)templateIds.get(key)).toLowerCase().equals(templateId.toLowerCase())) {
                    return key;
                }
            }

            return null;
        }
    }

    /**
     * Parses the given string with a MetaInfoReader, pushes any items it produced to the context
     * as output rows through pushItems, and returns the reader's getItem result.
     */
    public static RSBItem fetchItem(RSBContext context, String locationPropertyName) throws RSBException {
        MetaInfoReader metaReader = new MetaInfoReader();
        metaReader.parse(locationPropertyName);
        if (metaReader.getItems() != null) {
            pushItems(context, metaReader.getItems());
        }

        return metaReader.getItem();
    }

    /**
     * Splits a site URL, library and location into a SharePointLocation. An empty location returns
     * the object built from the three arguments, even when the library contains slashes. An
     * absolute http or https location is decoded and cut around the first case-insensitive
     * occurrence of the library name. Otherwise a library with slashes has its leading segments
     * moved onto the site URL, and any other input keeps the constructor's values.
     */
    public static SharePointLocation createSharePointPath(String siteUrl, String library, String location) throws RSBException {
        SharePointLocation splocation = new SharePointLocation(siteUrl, library, location);
        if (StringUtils.isNullOrEmpty(location)) {
            return splocation;
        } else {
            // For example, a decoded location ending in a/Docs/f/x.txt with library docs: siteUrl
            // keeps everything up to and including a/, library stays docs as passed, and location
            // becomes f/x.txt, with the +1 skipping the slash after the name. The library name
            // must occur in the location.
            if (location.toLowerCase().startsWith("http://") || location.toLowerCase().startsWith("https://")) {
                location = StringUtils.decodePath(location);
                String uppercaseLocation = location.toUpperCase();
                splocation = new SharePointLocation();
                splocation.location = location.substring(uppercaseLocation.indexOf(library.toUpperCase()) + library.length() + 1);
                splocation.siteUrl = location.substring(0, uppercaseLocation.indexOf(library.toUpperCase()));
                splocation.library = library;
            } else if (library.contains("/")) {
                // A library given as a path moves its leading parts into the site URL.
                String[] parts = StringUtils.split(library, true, "/");
                // For example, siteUrl site with library sub/Docs gives siteUrl site/sub/ and
                // library Docs, and the location is unchanged. A slash is added to siteUrl first
                // only if it is missing.
                if (parts != null && parts.length > 0) {
                    int n = parts.length;
                    splocation = new SharePointLocation();
                    splocation.siteUrl = siteUrl;
                    if (!splocation.siteUrl.endsWith("/")) {
                        splocation.siteUrl = splocation.siteUrl + "/";
                    }

                    for(int i = 0; i < n - 1; ++i) {
                        splocation.siteUrl = splocation.siteUrl + parts[i] + "/";
                    }

                    splocation.library = parts[n - 1];
                    splocation.location = location;
                }
            }

            return splocation;
        }
    }

    // Maps the verbosity input to the connection's LogLevel setting.
    public static int toLogLevel(int logLevel) {
        // Verbosity 1 and below, negatives included, gives 0; 2 gives 1; 3 gives 2; 4 and above
        // are capped at 3.
        if (logLevel <= 1) {
            return 0;
        } else if (logLevel == 2) {
            return 1;
        } else if (logLevel == 3) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Prepares a value for sending. Null or empty becomes an empty string, and anything else
     * passes through cleanValue. fieldType is parsed as an integer, with 12 as the fallback. Type
     * 93 reformats a non-empty value with formatIsoDateTime, which can throw. Type 16 turns the
     * value into 1 or 0 through toBoolean, so an empty value gives 0. Every other type returns the
     * cleaned string.
     */
    public static String convertInputValue(String value, String fieldType) throws RSBException {
        String result = value;
        if (!StringUtils.isNullOrEmpty(value)) {
            result = StringUtils.cleanValue(value);
        } else {
            result = "";
        }

        int type = StringUtils.toInt(fieldType, 12);
        if (type == 93 && !StringUtils.isNullOrEmpty(result)) {
            result = formatIsoDateTime(result);
        } else if (type == 16) {
            result = StringUtils.toBoolean(result, false) ? "1" : "0";
        }

        return result;
    }

    /**
     * Turns an exception into one of the connector's own error types and throws it. If the
     * lowercased description is empty or contains any of the three codes in the condition, the
     * method returns normally and the error is dropped. When PlatformErrors is set, it holds a
     * list of substrings: a match raises SharePointServerException with the lowercased message,
     * and no match raises ConnectorException wrapping the original exception.
     */
    public static void throwMappedException(RSBContext context, Exception e) throws RSBException {
        String msg = StringUtils.toLower(StringUtils.describe(e));
        if (!StringUtils.isNullOrEmpty(msg) && !msg.contains("0x82000006") && !msg.contains("0x80070002") && !msg.contains("0x80131600")) {
            String platformError = StringUtils.toLower(context.getInput("PlatformErrors"));
            String[] errorCodes = null;
            if (!StringUtils.isNullOrEmpty(platformError)) {
                // PlatformErrors is lowercased before splitting and msg is lowercase too, so
                // matching ignores case. The first matching code ends the scan.
                errorCodes = StringUtils.splitList(platformError, true);
            }

            RSBException re = null;
            int n;
            if (errorCodes != null) {
                n = errorCodes.length;

                for(int i = 0; i < n; ++i) {
                    if (msg.contains(errorCodes[i])) {
                        re = new SharePointServerException("SharePointException", msg);
                        break;
                    }
                }
            }

            if (re == null) {
                re = new ConnectorException(e);
            }

            throw re;
        }
    }

    private static String getCookies(String siteUrl) {
        if (StringUtils.isNullOrEmpty(siteUrl)) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * Appends a path segment, adding one joining slash only when url lacks a trailing one. A null
     * or empty path returns url unchanged, and a path that starts with a slash is not trimmed.
     */
    private static String joinUrlPath(String url, String path) {
        if (!StringUtils.isNullOrEmpty(path)) {
            url = url + (url.endsWith("/") ? path : "/" + path);
        }

        return url;
    }

    /**
     * Maps the first proxy_ssltype value to a code, ignoring case: auto 0, always 1, never 2,
     * tunnel 3. Empty or unknown values also give 0, the same as auto.
     */
    private static int getProxySslType(RSBContext context) throws RSBException {
        String sslType = context.getInput("proxy_ssltype", 0);
        if (StringUtils.equalsIgnoreCase(sslType, "auto")) {
            return 0;
        } else if (StringUtils.equalsIgnoreCase(sslType, "always")) {
            return 1;
        } else if (StringUtils.equalsIgnoreCase(sslType, "never")) {
            return 2;
        } else if (StringUtils.equalsIgnoreCase(sslType, "tunnel")) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Maps a data type name to a field type name, ignoring case: string or varchar to Text;
     * decimal, double or float to Number; datetime to DateTime; url to URL. Anything else gets its
     * title-cased form, for example BOOLEAN becomes Boolean.
     */
    public static String toFieldType(String dataType) {
        if (!StringUtils.equalsIgnoreCase("string", dataType) && !StringUtils.equalsIgnoreCase("varchar", dataType)) {
            if (!StringUtils.equalsIgnoreCase("decimal", dataType) && !StringUtils.equalsIgnoreCase("double", dataType) && !StringUtils.equalsIgnoreCase("float", dataType)) {
                if (StringUtils.equalsIgnoreCase("datetime", dataType)) {
                    return "DateTime";
                } else {
                    return StringUtils.equalsIgnoreCase("url", dataType) ? "URL" : SharePointConnectorUtils.toTitleCase(dataType);
                }
            } else {
                return "Number";
            }
        } else {
            return "Text";
        }
    }

    /**
     * Uppercases the first character and lowercases the rest, so hELLO gives Hello and x gives X.
     * Null or empty is returned as is.
     */
    public static String toTitleCase(String text) {
        if (StringUtils.isNullOrEmpty(text)) {
            return text;
        } else {
            String firstChar = StringUtils.toUpper(text.substring(0, 1));
            String rest = "";
            if (text.length() > 1) {
                rest = StringUtils.toLower(text.substring(1));
            }

            return firstChar + rest;
        }
    }

    /**
     * Throws an error coded SharePointException that names the input when its value is null or
     * empty. Every configureConnection overload calls it for siteurl.
     */
    public static void requireInput(String inputName, RSBContext context) throws RSBException {
        if (StringUtils.isNullOrEmpty(context.getInput(inputName))) {
            throw LocalizedMessages.newException("SharePointException", "The input, \'{0}\' must be specified.", new Object[]{inputName});
        }
    }

    /**
     * A weaker check than requireInput: only the input's count must be non-zero, so an input that
     * is present with an empty value passes.
     */
    public static void requireInputPresent(String inputName, RSBContext context) throws RSBException {
        if (context.getInputCount(inputName) == 0) {
            throw LocalizedMessages.newException("SharePointException", "The input, \'{0}\' must be specified.", new Object[]{inputName});
        }
    }

    /**
     * An empty value counts as absent, so both a missing input and an empty one yield
     * defaultValue. For example, configureConnection gets 60 for an empty timeout this way.
     */
    public static String getInputOrDefault(String inputName, RSBContext context, String defaultValue) throws RSBException {
        String value = context.getInput(inputName);
        if (StringUtils.isNullOrEmpty(value)) {
            value = defaultValue;
        }

        return value;
    }
}
