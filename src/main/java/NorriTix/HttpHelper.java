/*
 * Supplies shared pieces for HTTP operations: schema text that describes inputs and outputs, input
 * validation, and the mapping of response cookies and headers to outputs. The schema fragments are
 * static strings, and some are joined at class initialization into allInputsAndOutputs.
 * validateInputs checks the url and the enumerated option inputs. setCookieOutputs and
 * setHeaderOutputs turn Hashtables of names mapped to String or Vector values into context
 * outputs, and both use stripNonAlphanumeric to form output names. connectionItemFor makes sure
 * the connection item carries a pool key, and encode hands text bytes to StringUtils.toBase64.
 */
package NorriTix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Every member is static, so callers use the class directly through its fields and methods.
 */
class HttpHelper {

    /**
     * Final fragments built only from literals are compile-time constants, so their values are
     * present wherever they are concatenated, whatever the declaration order.
     */
    public final static String redirectInputs =
            "<input name=followredirects  desc='Whether or not to follow HTTP redirects. Valid values are TRUE and FALSE. Default is TRUE.' />";
    public final static String httpVersionInputs =
            "<input name=httpversion      desc='Version of the HTTP protocol to use. Valid values are 1.0 and 1.1. Default is 1.1' />";
    public final static String cookieInput =
            "<input name=cookie:*         desc='Any cookies to add to the request.' />";
    /**
     * This field is not final, so it is assigned in textual order during class initialization. It
     * must stay declared above allInputsAndOutputs; otherwise that concatenation would see null
     * and embed the text "null".
     */
    public static String responseOutputs =
            "<output name=statuscode     desc='The HTTP status code returned from the request.' />" +
                    "<output name=content        desc='The content of the HTTP response.' />" +
                    "<output name=cookie:*       desc='The cookies returned with the response.' />" +
                    "<output name=allcookies     desc='All of the cookies from the response, returned as a single string.' />" +
                    "<output name=header:*       desc='The headers returned with the response.' />";

    /**
     * validateInputs does not check authscheme, so the BASIC default described here is not
     * enforced in this class.
     */
    public static String authInputs =
            "<input name=user            desc='The username to authenticate with if the authscheme parameter is set to something other than None.' />" +
                    "<input name=password        desc='The password to authenticate with if the authscheme parameter is set to something other than None.' />" +
                    "<input name=authscheme      desc='The authorization mechanism to use. Only relevant if user and password are provided. Valid values are BASIC, DIGEST, and NTLM. Default is BASIC.' />";
    /**
     * Of the inputs described here, validateInputs checks only version.
     */
    public static String oauthInputs =
            "<input name='version' desc='The OAuth version. Use OAuth to authorize the request. Default is Disabled. Valid values are Disabled,1.0,and 2.0. Default is Disabled' />"
                    +
                    "<input name='token' desc='The request token for OAuth.'/>" +
                    "<input name='token_secret' desc='The request token secret. OAuth 1.0 only.'/>" +
                    "<input name='sign_method' desc='The signature method used to calculate the signature for OAuth 1.0. Valid values are MAC-SHA1 and PLAINTEXT. Default is HMAC-SHA1' />"
                    +
                    "<input name='client_id' desc='The client Id. OAuth 1.0 only.'/>" +
                    "<input name='client_secret' desc='The client secret. OAuth 1.0 only.'/>";

    public static String paramInputs =
            "<input name=paramname#  desc='The name for each parameter to pass with the request.'/>" +
                    "<input name=paramvalue# desc='The value for each parameter to pass with the request.'/>";

    public final static String headerInputs =
            "<input name=header:name#            desc='The name for each custom header to pass with the request.' />" +
                    "<input name=header:value#           desc='The value for each custom header to pass with the request.' />";
    /**
     * Built once at class initialization from these parts: three namespace declarations from
     * SchemaBuilder, an ssl namespace, the connection, proxy, firewall, Kerberos, charset, SSL
     * client and logging inputs, the shared http version, cookie and redirect fragments, two ssl
     * outputs, and responseOutputs. authInputs, oauthInputs, paramInputs and headerInputs are not
     * included.
     */
    public static String allInputsAndOutputs = SchemaBuilder.nsDeclaration("http") +
            SchemaBuilder.nsDeclaration("http", "header") +
            SchemaBuilder.nsDeclaration("http", "cookie") +
            "<ns prefix='ssl' name='http://www.rssbus.com/ns?ssl/' />" +
            "<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout. Default is 60' />"
                    +
                    "<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request. Source is proxy_server' />"
                    +
                    "<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java. Source is proxy_auto. Valid values are TRUE and FALSE. Default is FALSE' />"
                    +
                    "<input name='proxy_port'        desc='The port number of the proxy server. Source is proxy_port' />" +
                    "<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server. Source is proxy_user' />"
                    +
                    "<input name='proxy_password'    desc='The password used to authenticate with the proxy server. Source is proxy_password' />"
                    +
                    "<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server. Valid values are BASIC,DIGEST,PROPRIETARY,NONE,NTLM, and NEGOTIATE. Default is BASIC' />"
                    +
                    "<input name='proxy_authtoken'   desc='The proxy authentication token.' />" +
                    "<input name='proxy_ssltype'     desc='The SSL type of the proxy server. Valid value are AUTO, ALWAYS, NEVER, and TUNNEL. Default is AUTO' />"
                    +
                    "<input name='firewall_server'   desc='The IP address or host name of the firewall. Source is firewall_host' />"
                    +
                    "<input name='firewall_port'     desc='The port number of the firewall. Source is firewall_port' />" +
                    "<input name='firewall_user'     desc='The user Id used to authenticate with the firewall. Source is firewall_user' />"
                    +
                    "<input name='firewall_password' desc='The password used to authenticate with the firewall. Source is firewall_password' />"
                    +
                    "<input name='firewall_type'     desc='The type of the firewall. Source is firewall_type. Valid values are NONE,TUNNEL,SOCKS4,and SOCKS5. Default is NONE' />"
                    +
                    "<input name='kerberoskdc'       desc='The KDC setting of Kerberos, available when authscheme is Negotiate. '/>" +
                    "<input name='kerberosrealm'     desc='The Realm setting of Kerberos, available when authscheme is Negotiate. '/>" +
                    "<input name=internalconfig#     desc='Sets an internal configuration setting.'/>" +
                    "<input name='charset'           desc='The charset of the exchanged/transferred data. Default is UTF-8' />" +
                    httpVersionInputs +
                    cookieInput +
                    redirectInputs +
                    "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thumbprint, or the SHA-1 thumbprint. If not specified any valid certificate will be accepted. Default is TRUSTED' />"
                    +
                    "<input name='sslclientcert'     desc='The name of the certificate store for the client certificate.' />" +
                    "<input name='sslclientcerttype' desc='The store type of the client certificate. Valid values are USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_BLOB,P7BFILE,P7BBLOB,SSHPUBLIC_KEY_FILE,PPKFILE,PPKBLOB,XMLFILE,and XMLBLOB' />"
                    +
                    "<input name='sslclientcertpassword' desc='The password of the client certificate.' />" +
                    "<input name='sslclientcertsubject' desc='The subject of the client certificate. Using an asterisk will find the first certificate in the store.' />"
                    +
                    "<input name='logfile'           desc='The file where exchanged/transferred data is logged.'/>" +
                    "<input name='verbosity'         desc='The detail level to use when logging the exchanged/transferred data to the file specified by the logfile input.'/>"
                    +
                    "<output name=ssl:issuer          desc='The issuer of the SSL certificate.' />" +
                    "<output name=ssl:subject         desc='The subject of the SSL certificate.' />" +
                    responseOutputs;

    /**
     * Throws ConnectorException at the first failed check. url is the only required input, and
     * every other check is skipped when its input is null or empty. Values are compared ignoring
     * case, so proxy_ssltype "tunnel" passes while "SSL" throws. Nothing is normalized or stored,
     * so inputs keep their original casing.
     */
    public static void validateInputs(RSBContext context) throws RSBException {
        if (StringUtils.isNullOrEmpty(context.getInput("url")))
            throw new ConnectorException("URL is requireed");

        if (!StringUtils.isNullOrEmpty(context.getInput("proxy_ssltype")))
            if (!(StringUtils.equalsIgnoreCase(context.getInput("proxy_ssltype"), "AUTO") ||
                    StringUtils.equalsIgnoreCase(context.getInput("proxy_ssltype"), "ALWAYS") ||
                    StringUtils.equalsIgnoreCase(context.getInput("proxy_ssltype"), "NEVER") ||
                    StringUtils.equalsIgnoreCase(context.getInput("proxy_ssltype"), "TUNNEL")))
                throw new ConnectorException(
                        "ProxySSLType should be set to one of these values: AUTO, ALWAYS, NEVER, TUNNEL");

        if (!StringUtils.isNullOrEmpty(context.getInput("proxy_authscheme")))
            if (!(StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "BASIC") ||
                    StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "DIGEST") ||
                    StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "PROPRIETARY") ||
                    StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "NONE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "NTLM") ||
                    StringUtils.equalsIgnoreCase(context.getInput("proxy_authscheme"), "NEGOTIATE")))
                throw new ConnectorException(
                        "ProxAuthScheme should be set to one of these values: BASIC, DIGEST, PROPRIETARY, NONE, NTLM, NEGOTIATE");

        // proxy_auto accepts only the words TRUE and FALSE, in any case; values such as 1 or yes
        // throw.
        if (!StringUtils.isNullOrEmpty(context.getInput("proxy_auto")))
            if (!(StringUtils.equalsIgnoreCase(context.getInput("proxy_auto"), "TRUE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("proxy_auto"), "FALSE")))
                throw new ConnectorException("ProxyAuto should be set to one of these values: TRUE,FALSE");

        if (!StringUtils.isNullOrEmpty(context.getInput("firewall_type")))
            if (!(StringUtils.equalsIgnoreCase(context.getInput("firewall_type"), "NONE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("firewall_type"), "TUNNEL") ||
                    StringUtils.equalsIgnoreCase(context.getInput("firewall_type"), "SOCKS4") ||
                    StringUtils.equalsIgnoreCase(context.getInput("firewall_type"), "SOCKS5")))
                throw new ConnectorException(
                        "FirewallType should be set to one of these values: NONE, TUNNEL, SOCKS4, SOCKS5");

        // httpversion is compared as text, so 1.1 passes but 1.10 or HTTP/1.1 throws.
        if (!StringUtils.isNullOrEmpty(context.getInput("httpversion")))
            if (!(StringUtils.equalsIgnoreCase(context.getInput("httpversion"), "1.0") ||
                    StringUtils.equalsIgnoreCase(context.getInput("httpversion"), "1.1")))
                throw new ConnectorException("HttpVersion should be set to one of these values: 1.0, 1.1");


        // followredirects uses the same TRUE/FALSE rule as proxy_auto.
        if (!StringUtils.isNullOrEmpty(context.getInput("followredirects")))
            if (!(StringUtils.equalsIgnoreCase(context.getInput("followredirects"), "TRUE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("followredirects"), "FALSE")))
                throw new ConnectorException("ProxyAuto should be set to one of these values: TRUE,FALSE");

        if (!StringUtils.isNullOrEmpty(context.getInput("followredirects")))
            if (!(StringUtils.equalsIgnoreCase(context.getInput("followredirects"), "TRUE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("followredirects"), "FALSE")))
                throw new ConnectorException("ProxyAuto should be set to one of these values: TRUE,FALSE");

        // sslclientcerttype must be one of the eighteen store types listed in the
        // sslclientcerttype description. Underscores matter, so PEMKEY_FILE passes and PEMKEYFILE
        // throws.
        if (!StringUtils.isNullOrEmpty(context.getInput("sslclientcerttype")))
            if (!(StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "USER") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "MACHINE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "PFXFILE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "PFXBLOB") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "JKSFILE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "JKSBLOB") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "PEMKEY_FILE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "PEMKEY_BLOB") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "PUBLIC_KEY_FILE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "PUBLIC_KEY_BLOB") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "SSHPUBLIC_KEY_BLOB") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "P7BFILE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "P7BBLOB") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "SSHPUBLIC_KEY_FILE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "PPKFILE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "PPKBLOB") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "XMLFILE") ||
                    StringUtils.equalsIgnoreCase(context.getInput("sslclientcerttype"), "XMLBLOB")))
                throw new ConnectorException(
                        "ProxyAuto should be set to one of these values: USER, MACHINE, PFXFILE, PFXBLOB, JKSFILE, JKSBLOB, PEMKEY_FILE, PEMKEY_BLOB, PUBLIC_KEY_FILE, PUBLIC_KEY_BLOB, SSHPUBLIC_KEY_BLOB, P7BFILE, P7BBLOB, SSHPUBLIC_KEY_FILE, PPKFILE, PPKBLOB, XMLFILE, XMLBLOB");

        // Negated matches joined by && give the same result as the ||-form used above. Disabled,
        // 1.0 and 2.0 pass in any case, so "disabled" is accepted.
        if (!StringUtils.isNullOrEmpty(context.getInput("version")))
            if (!StringUtils.equalsIgnoreCase(context.getInput("version"), "Disabled") &&
                    !StringUtils.equalsIgnoreCase(context.getInput("version"), "1.0") &&
                    !StringUtils.equalsIgnoreCase(context.getInput("version"), "2.0"))
                throw new ConnectorException("HttpVersion should be set to one of these values: Disabled,1.0, 2.0");
    }

    // Keeps only letters, digits and '@' so the name can be used in an output attribute name.
    private static String stripNonAlphanumeric(String s) throws RSBException {
        // Builds the result one character at a time, and only ASCII letters, digits and '@' are
        // kept. For example, "Set-Cookie" becomes "SetCookie", "user.id@x" becomes "userid@x", and
        // a name made only of punctuation yields an empty string. A null name throws
        // NullPointerException at s.length().
        String result = "";
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '@' || (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
                result += ch;
        }
        return result;
    }

    /**
     * A Vector value holds several values, and each element is written to "cookie:<name>#". Any
     * other value is cast to String and written once to "cookie:<name>" without the suffix.
     * Hashtable enumeration order is unspecified, so the order of cookies in allcookies is not
     * fixed.
     */
    public static void setCookieOutputs(RSBContext context, Hashtable cookies) throws RSBException {
        String allCookies = "";
        Enumeration names = cookies.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (cookies.get(name) instanceof Vector) {
                Vector values = (Vector) cookies.get(name);
                for (int i = 0; i < values.size(); i++) {
                    String value = (String) values.get(i);
                    context.setOutput("cookie:" + stripNonAlphanumeric(name) + "#", value);
                    // allcookies uses the raw name, not the stripped one. For example, the Vector
                    // {"a","b"} under "my-id" writes output cookie:myid# twice but appends
                    // "my-id=a;my-id=b;".
                    allCookies += name + "=" + value + ";";
                }
            } else {
                // A value that is neither a Vector nor a String makes this cast throw
                // ClassCastException. Non-String keys or Vector elements throw the same way.
                String value = (String) cookies.get(name);
                context.setOutput("cookie:" + stripNonAlphanumeric(name), value);
                allCookies += name + "=" + value + ";";
            }
        }
        // Written even when the table is empty, in which case allcookies is the empty string.
        context.setOutput("allcookies", allCookies);
    }

    /**
     * Uses the same mapping as setCookieOutputs but builds no aggregate output: a Vector value
     * yields one "header:<name>#" output per element, and any other value yields one
     * "header:<name>" output. Header names that differ only in stripped characters, such as "X-Id"
     * and "XId", map to the same output name.
     */
    public static void setHeaderOutputs(RSBContext context, Hashtable headers) throws RSBException {
        Enumeration names = headers.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            if (headers.get(name) instanceof Vector) {
                Vector values = (Vector) headers.get(name);
                for (int i = 0; i < values.size(); i++) {
                    String value = (String) values.get(i);
                    context.setOutput("header:" + stripNonAlphanumeric(name) + "#", value);
                }
            } else {
                String value = (String) headers.get(name);
                context.setOutput("header:" + stripNonAlphanumeric(name), value);
            }
        }
    }

    /**
     * String.getBytes() with no argument uses the platform default charset, so non-ASCII text can
     * become different bytes on different hosts before the bytes reach StringUtils.toBase64.
     */
    public static String encode(String txt) throws RSBException {
        return StringUtils.toBase64(txt.getBytes());
    }


    /**
     * If the input item already has a connectionpoolkey attribute, it is wrapped as is. Otherwise
     * a new item is created, filled from the input item and given the key HttpOps, so the input
     * item itself is left unchanged.
     */
    public static ConnectionItem connectionItemFor(RSBContext context) throws RSBException {
        RSBItem item = context.getInputItem();
        // A count of zero or less means the attribute is absent, so the default pool key is
        // applied.
        if (item.getAttrCount("connectionpoolkey") <= 0) {
            item = context.createItem();
            item.copyFrom(context.getInputItem());
            item.setAttr("connectionpoolkey", "HttpOps");
        }
        return new ConnectionItem(item);
    }


}
