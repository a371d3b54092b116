/*
 * Builds Azure login, OAuth2, admin consent, Graph and ADLS Gen2 endpoint URLs for each national
 * cloud, keyed by uppercase environment names. Private and public lookups choose the host for an
 * environment and fall back to the global cloud for any unknown key. The public builders then
 * append tenant, protocol version and operation path segments. normalize turns caller input into
 * such a key, and environmentFromHost maps a host's domain suffix back to one.
 */
package NorriTix;

public class AzureEndpoints
{
    /**
     * Name under which the environment setting is stored; the methods here do not read it
     * themselves.
     */
    public static final String ENVIRONMENT_KEY = "AzureEnvironment";

    private static final String CHINA_LOGIN_URL = "https://login.chinacloudapi.cn/";
    private static final String USGOV_LOGIN_URL = "https://login.microsoftonline.us/";
    private static final String GLOBAL_LOGIN_URL = "https://login.microsoftonline.com/";
    private static final String GERMANY_LOGIN_URL = "https://login.microsoftonline.de/";

    private static final String CHINA_GRAPH_URL = "https://microsoftgraph.chinacloudapi.cn/";
    private static final String GLOBAL_GRAPH_URL = "https://graph.microsoft.com/";
    private static final String USGOV_GRAPH_URL = "https://graph.microsoft.us/";
    private static final String GERMANY_GRAPH_URL = "https://graph.microsoft.de/";
    private static final String DOD_GRAPH_URL = "https://dod-graph.microsoft.us/";

    public static final String GLOBAL = "GLOBAL";
    public static final String CHINA = "CHINA";
    public static final String USGOVT = "USGOVT";
    public static final String USGOVT_DOD = "USGOVTDOD";
    public static final String GERMANY = "GERMANY";

    /**
     * Calls equals on the argument and compares case-sensitively, so callers must pass a non-null
     * uppercase key such as one from normalize; "global" in lowercase falls through to the global
     * host like any unknown value.
     */
    private static String loginBaseUrl(String environment) {
        String loginBaseUrl = GLOBAL_LOGIN_URL;
        if (environment.equals(CHINA)) {
            loginBaseUrl = CHINA_LOGIN_URL;
        } else if (environment.equals(GERMANY)) {
            loginBaseUrl = GERMANY_LOGIN_URL;
        } else if (environment.equals(USGOVT)) {
            loginBaseUrl = USGOV_LOGIN_URL;
        } else if (environment.equals(USGOVT_DOD)) {
            loginBaseUrl = USGOV_LOGIN_URL;
        }
        return loginBaseUrl;
    }

    // normalize environment string to make sure it is uppercase and never null or empty.
    public static String normalize(String environment) {
        // Example: null or "" becomes "GLOBAL", and "china" becomes "CHINA".
        return StringUtils.defaultIfEmpty(environment, GLOBAL).toUpperCase();
    }

    public static String authorizeUrl(String environment, String tenant, int authVersion) {
        return authorityUrl(environment, tenant, authVersion) + "authorize";
    }

    public static String tokenUrl(String environment, String tenant, int authVersion) {
        return authorityUrl(environment, tenant, authVersion) + "token";
    }

    private static String authorityUrl(String environment, String tenant, int authVersion) {
        String url = loginBaseUrl(environment);
        if (!StringUtils.isNullOrEmpty(tenant)) {
            url += tenant + "/";
        }
        url += "oauth2/";
        if (authVersion == 2) {
            url += "v2.0/";
        }
        return url;
    }

    public static String adminConsentUrl(String environment, String tenant, int authVersion) {
        String url = loginBaseUrl(environment);
        if (!StringUtils.isNullOrEmpty(tenant)) {
            url += tenant + "/";
        }
        if (authVersion == 2) {
            url += "v2.0/";
        }
        return url + "adminconsent";
    }

    public static String adminConsentUrlForTenant(String environment, String tenant) {
        return adminConsentUrl(environment, tenant, 1);
    }

    public static String graphBaseUrl(String environment) {
        String graphBaseUrl = GLOBAL_GRAPH_URL;
        if (environment.equals(CHINA)) {
            graphBaseUrl = CHINA_GRAPH_URL;
        } else if (environment.equals(GERMANY)) {
            graphBaseUrl = GERMANY_GRAPH_URL;
        } else if (environment.equals(USGOVT)) {
            graphBaseUrl = USGOV_GRAPH_URL;
        } else if (environment.equals(USGOVT_DOD)) {
            graphBaseUrl = DOD_GRAPH_URL;
        }
        return graphBaseUrl;
    }

    public static String userRealmUrl(String environment) {
        return loginBaseUrl(environment) + "GetUserRealm.srf";    
    }

    public static String rst2Url(String environment) {
        return loginBaseUrl(environment) + "RST2.srf";    
    }

    /**
     * The endpoint of an ADLS Gen2 account, from the host the URI names (fs@account.dfs....) or
     * else from the account and the Azure environment, such as "https://acc.dfs.core.windows.net/".
     */
    public static String domainFor(String uri, String account, String environment) {
        RegexMatch host = new RegexMatcher("^abfss?://[^@/]+@([^/]+)").match(uri);
        if (host.found()) {
            return "https://" + host.group(1) + "/";
        }
        String suffix = "core.windows.net";
        // Normalized here, so a null or lowercase environment still picks the right suffix.
        String env = normalize(environment);
        if (env.equals(CHINA)) {
            suffix = "core.chinacloudapi.cn";
        } else if (env.equals(GERMANY)) {
            suffix = "core.cloudapi.de";
        } else if (env.equals(USGOVT) || env.equals(USGOVT_DOD)) {
            suffix = "core.usgovcloudapi.net";
        }
        return "https://" + account + ".dfs." + suffix + "/";
    }

    /**
     * Both US clouds end in ".us", so a host never maps back to USGOVTDOD; a null host counts as
     * the global cloud.
     */
    public static String environmentFromHost(String host) {
        if (host == null) {
            return GLOBAL;
        } else if (host.endsWith(".us")) {
            return USGOVT;
        } else if (host.endsWith(".de")) {
            return GERMANY;
        } else if (host.endsWith(".cn")) {
            return CHINA;
        } else {
            return GLOBAL;
        }
    }
}
