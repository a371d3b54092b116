/*
 * Copies connection settings from an input item's attributes into a StorageClient, and offers
 * helpers for access policy, content type and logging. applyContextSettings passes the context's
 * input item to applyItemSettings. That method reads credentials, upload limit, firewall, proxy,
 * SSL, provider, region and URL attributes, and turns named choices into the client's numeric
 * codes. getContentType picks a MIME type from the extension and then lets a comma-separated mask
 * override it. The two logging helpers write only when a logfile input is set, and they swallow
 * RSBException.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBUtils;

public class ConnectionUtils
{
  public static final String BUCKET = "Bucket";
  public static final String OBJECT = "Object";
  public static final String LOCAL_FILE = "LocalFile";
  public static final String RANGE = "Range";
  public static final String ENCRYPTION_PASSWORD = "EncryptionPassword";
  public static final String EXPIRES = "Expires";
  public static final String FOLDER = "Folder";
  public static final String OBJECT_PREFIX = "ObjectPrefix";
  public static final String PUSH_PREFIX = "PushPrefix";
  public static final String MAX_OBJECT = "MaxObject";
  public static final String FILE_MASK = "FileMask";
  public static final String EXTENSION_MAP = "ExtensionMap";
  public static final String LOG_REQUEST = "LogRequest";

  public static void applyContextSettings(RSBContext context, StorageClient settings)
    throws RSBException
  {
    applyItemSettings(context.getInputItem(), settings);
  }

  public static void applyItemSettings(RSBItem item, StorageClient settings)
    throws RSBException
  {
    // The session token is passed as a config string rather than through a setter, and only when
    // the attribute exists.
    if (item.getAttr("securitytoken") != null)
    {
      settings.config("SessionToken=" + item.getAttr("securitytoken"));
    }

    // Both keys are set whether or not the attribute exists, so getAttr's result is passed as is,
    // null included.
    settings.setSecretKey(item.getAttr("secretkey"));
    settings.setAccessKey(item.getAttr("accesskey"));
    settings.config("UserAgent=Acme Provider Engine - www.acme.example - Accepts: gzip");

    String simpleUploadLimit = item.getAttr("SimpleUploadLimit");
    if (!StringUtils.isNullOrEmpty(simpleUploadLimit))
    {
      settings.config("SimpleUploadLimit=" + simpleUploadLimit);
    }

    String firewallServer = item.getAttr("firewall_server");

    // Firewall settings apply only when a server is named. The type is matched case-insensitively:
    // tunnel gives 1, socks4 gives 2, socks5 gives 3, and anything else, including a missing type,
    // gives 0.
    if (!StringUtils.isNullOrEmpty(firewallServer)) {
      settings.initFirewall();

      String firewallType = StringUtils.defaultIfEmpty(item.getAttr("firewall_type"), "");
      firewallType = firewallType.toLowerCase();

      if (firewallType.equals("tunnel")) {
        settings.setFirewallType(1);
      } else if (firewallType.equals("socks4")) {
        settings.setFirewallType(2);
      } else if (firewallType.equals("socks5")) {
        settings.setFirewallType(3);
      } else {
        settings.setFirewallType(0);
      }

      // With type 0 no host, port, user or password is set, although initFirewall has already run.
      if (settings.getFirewallType() != 0) {
        if (!StringUtils.isNullOrEmpty(firewallServer)) {
          settings.setFirewallHost(firewallServer);
        }

        String firewallPort = item.getAttr("firewall_port");
        if (!StringUtils.isNullOrEmpty(firewallPort)) {
          settings.setFirewallPort(RSBUtils.getAsInt(firewallPort));
        }

        String firewallUser = item.getAttr("firewall_user");
        if (!StringUtils.isNullOrEmpty(firewallUser)) {
          settings.setFirewallUser(firewallUser);
        }

        String firewallPassword = item.getAttr("firewall_password");
        if (!StringUtils.isNullOrEmpty(firewallPassword)) {
          settings.setFirewallPassword(firewallPassword);
        }
      }
    }

    String proxyServer = item.getAttr("proxy_server");

    // Proxy settings apply only when a server is named. Port, user, exception list, password and
    // authorization are each applied only when non-empty; the exception list and authorization go
    // in as config strings.
    if (!StringUtils.isNullOrEmpty(proxyServer)) {
      settings.initProxy();
      settings.setProxyServer(proxyServer);

      String proxyPort = item.getAttr("proxy_port");
      if (!StringUtils.isNullOrEmpty(proxyPort)) {
        settings.setProxyPort(RSBUtils.getAsInt(proxyPort));
      }

      String proxyUser = item.getAttr("proxy_user");
      if (!StringUtils.isNullOrEmpty(proxyUser)) {
        settings.setProxyUser(proxyUser);
      }

      String proxyExceptions = item.getAttr("proxy_exceptions");
      if (!StringUtils.isNullOrEmpty(proxyExceptions))
      {
        settings.config("ProxyExceptionsList=" + proxyExceptions);
      }

      String proxyPassword = item.getAttr("proxy_password");
      if (!StringUtils.isNullOrEmpty(proxyPassword)) {
        settings.setProxyPassword(proxyPassword);
      }

      String proxyAuth = item.getAttr("proxy_auth");
      if (!StringUtils.isNullOrEmpty(proxyAuth)) {
        settings.config("ProxyAuthorization=" + proxyAuth);
      }

    }

    // true is passed as the fallback for toBoolean when reading usevirtualhosting.
    settings.setUseVirtualHosting(StringUtils.toBoolean(item.getAttr("usevirtualhosting"), true));

    // An empty proxy_ssltype gives 3. auto, always and never, in any case, give 0, 1 and 2. Any
    // other text goes to StringUtils.toInt with 3 as the fallback, so "2" gives 2.
    if (StringUtils.isNullOrEmpty(item.getAttr("proxy_ssltype"))) {
      settings.setProxySSLType(3);
    } else {
      String proxySSLType = item.getAttr("proxy_ssltype").toLowerCase();
      if (proxySSLType.equals("auto")) {
        settings.setProxySSLType(0);
      } else if (proxySSLType.equals("always")) {
        settings.setProxySSLType(1);
      } else if (proxySSLType.equals("never")) {
        settings.setProxySSLType(2);
      } else {
        settings.setProxySSLType(StringUtils.toInt(proxySSLType, 3));
      }
    }

    // sslcert wins, and sslservercert is read only when sslcert is empty. "*" turns on
    // AcceptAnyServerCert. Text that StringUtils.isFilePath accepts is used as a certificate file,
    // and any other text is converted to bytes as certificate data.
    String sslCert = item.getAttr("sslcert");
    if (StringUtils.isNullOrEmpty(sslCert)) {
      sslCert = item.getAttr("sslservercert");
    }

    if (!StringUtils.isNullOrEmpty(sslCert))
    {
      if (sslCert.equals("*")) {
        settings.config("AcceptAnyServerCert=true");
      } else if (StringUtils.isFilePath(sslCert)) {
        settings.setSSLCertFile(sslCert);
      } else {
        settings.setSSLCertData(StringUtils.toBytes(sslCert));
      }
    }
    String localhost = item.getAttr("localhost");
    if (!StringUtils.isNullOrEmpty(localhost)) {
      settings.setLocalHost(localhost);
    }

    // A ServiceProvider of 0, which is also the fallback for a missing value, leaves the client's
    // provider as it is.
    int serviceProvider = StringUtils.toInt(item.getAttr("ServiceProvider"), 0);
    if (serviceProvider != 0) {
      settings.setServiceProvider(serviceProvider);
    }

    String region = item.getAttr("Region");
    if (!StringUtils.isNullOrEmpty(region)) {
      settings.setRegion(region);
    }

    // The url is read for every provider but is passed as the Url config only for provider 255.
    String url = item.getAttr("url");
    if (serviceProvider == 255) {
      settings.config("Url=" + url);
    }

    if (StringUtils.startsWith(url, "http://", true)) {
      settings.setUseSSL(false);
    }
    if (StringUtils.toBoolean(item.getAttr("UseHTTPKeepAlive"), false)) {
      settings.config("KeepAlive=True");
    }
    settings.setFollowRedirects(StringUtils.toInt(item.getAttr("FollowRedirects"), 0));
  }

  /**
   * The value is matched case-insensitively: private gives 0, publicread 1, publicreadwrite 2 and
   * authenticatedread 3. Any other value, a missing one included, gives 4.
   */
  public static void applyAccessPolicy(RSBContext context, StorageClient settings)
    throws RSBException
  {
    String accessPolicy = StringUtils.defaultIfEmpty(context.getInput("AccessPolicy"), "").toLowerCase();
    if (accessPolicy.equals("private")) {
      settings.setAccessPolicy(0);
    } else if (accessPolicy.equals("publicread")) {
      settings.setAccessPolicy(1);
    } else if (accessPolicy.equals("publicreadwrite")) {
      settings.setAccessPolicy(2);
    } else if (accessPolicy.equals("authenticatedread")) {
      settings.setAccessPolicy(3);
    }
    else
      settings.setAccessPolicy(4);
  }

  /**
   * Extensions are compared uppercase with their leading dot, so "report.Txt" gives text/plain.
   * Mask entries "ext=type" are then applied in order, and each match overwrites the type. With
   * ".csv=application/vnd.ms-excel,*=text/plain", a file "a.csv" ends with text/plain. "*" and
   * ".*" match every file.
   */
  public static String getContentType(String fileName, String fileMask) throws java.io.IOException
  {
    String fileExtension = StringUtils.getExtension(fileName).toUpperCase();
    String contentType = "binary/octet-stream";

    if (fileExtension.equals(".TXT"))
      contentType = "text/plain";
    else if ((fileExtension.equals(".HTM")) || (fileExtension.equals(".HTML")))
      contentType = "text/html";
    else if (fileExtension.equals(".GIF"))
      contentType = "image/gif";
    else if ((fileExtension.equals(".JPG")) || (fileExtension.equals(".JPEG")))
      contentType = "image/jpeg";
    else if (fileExtension.equals(".PNG"))
      contentType = "image/png";
    else if (fileExtension.equals(".CSV")) {
      contentType = "text/csv";
    }
    if (!StringUtils.isNullOrEmpty(fileMask)) {
      String[] fileMasks = StringUtils.split(fileMask, false, ",");
      for (String fileMap : fileMasks) {
        String[] extMap = fileMap.split("=");
        // Entries with no "=" are skipped, and only the text after the first "=" and before any
        // second "=" becomes the type.
        if ((extMap.length >= 2) && (
          (fileExtension.equals(extMap[0].toUpperCase())) || 
          (extMap[0].equals("*")) || (extMap[0].equals(".*"))))
          contentType = extMap[1];
      }
    }
    return contentType;
  }

  public static void logBytes(RSBContext context, int type, int indent, String category, byte[] data)
  {
    try
    {
      // Returns before converting the bytes when no log file is set.
      if (StringUtils.isNullOrEmpty(context.getInput("logfile"))) return;
      logMessage(context, type, indent, category, StringUtils.bytesToString(data, 0, data.length));
    }
    catch (RSBException ex)
    {
    }
  }

  public static void logMessage(RSBContext context, int type, int indent, String category, String name) {
    try {
      String logFile = context.getInput("logfile");
      // logResponse holds the hidingreponse input and logRequest holds the hidingrequest input;
      // both fall back to false.
      boolean logResponse = StringUtils.toBoolean(context.getInput("hidingreponse"), false);
      boolean logRequest = StringUtils.toBoolean(context.getInput("hidingrequest"), false);

      // Nothing is written without a log file, for type 0 when hidingrequest is true, or for type
      // 1 when hidingreponse is true. Other types are not filtered by these flags.
      if ((StringUtils.isNullOrEmpty(logFile)) || ((type == 0) && (logRequest)) || ((type == 1) && (logResponse)))
        return;
      Logger log = Logger.forFile(logFile);

      // When Logger.forFile returns null the message is dropped. Otherwise it is written as
      // "[category]: name" at the given indent.
      if (log != null) {
        log.write(indent, "[" + category + "]: " + name);
      }
    }
    catch (RSBException ex)
    {
    }
  }
}
