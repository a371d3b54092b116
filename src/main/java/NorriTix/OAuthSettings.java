package NorriTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * InitiateOAuth on the reads of the AuthSchemes it serves (OAuth, OAuth2, OAuthJWT, AzureAD). With REFRESH or GETANDREFRESH the tokens
 * saved at OAuthSettingsLocation (a file, or memory://NAME for the life of the process), else the
 * connection's OAuthAccessToken, OAuthRefreshToken, OAuthExpiresIn and OAuthTokenTimestamp, are
 * used while the access token lives; an expired or missing one is refreshed with the refresh
 * token (at OAuthRefreshTokenURL, else OAuthAccessTokenURL), and GETANDREFRESH with no refresh
 * token gets a new one with OAuthGrantType (CODE taking OAuthVerifier). New tokens are saved
 * there and sent. OFF sends OAuthAccessToken as given.
 */
public class OAuthSettings {
  private static final Map<String, Properties> MEMORY = new ConcurrentHashMap<String, Properties>();
  private static final String DEFAULT_LOCATION = "%APPDATA%\\ExampleVendor\\REST Data Provider\\OAuthSettings.txt";
  private static final String[] SCHEMES = { "OAuth", "OAuth2", "OAuthJWT", "AzureAD" };
  private static final String[] KEYS = { "OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp" };

  /**
   * Sets the item's OAuthAccessToken as InitiateOAuth says; AzureServicePrincipal and AzureMSI,
   * which take no InitiateOAuth, sign in on each read that has no token.
   */
  public static void apply(RSBContext context, RSBItem item) throws RSBException {
    ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
    String scheme = new ConnectionItem(item).getAuthScheme();
    if ((scheme.equals("AZURESERVICEPRINCIPAL") || scheme.equals("AZUREMSI")) && StringUtils.isNullOrEmpty(item.getAttr("OAuthAccessToken"))) {
      item.setAttr("OAuthAccessToken", signIn(context, null).getProperty("OAuthAccessToken"));
      return;
    }
    String mode = StringUtils.defaultIfEmpty(connection.get("InitiateOAuth"), "OFF").toUpperCase();
    if (mode.equals("OFF") || StringUtils.indexOfIgnoreCase(SCHEMES, new ConnectionItem(item).getAuthScheme()) < 0) {
      return;
    }
    String location = StringUtils.defaultIfEmpty(connection.get("OAuthSettingsLocation"), DEFAULT_LOCATION);
    synchronized (MEMORY) {
      Properties saved = load(location);
      if (StringUtils.isNullOrEmpty(saved.getProperty("OAuthAccessToken")) && StringUtils.isNullOrEmpty(saved.getProperty("OAuthRefreshToken"))) {
        for (String key : KEYS) {
          saved.setProperty(key, StringUtils.defaultIfEmpty(connection.get(key), ""));
        }
      }
      long expiresIn = StringUtils.toInt(saved.getProperty("OAuthExpiresIn"), 0);
      long stamp = number(saved.getProperty("OAuthTokenTimestamp"));
      boolean live = !StringUtils.isNullOrEmpty(saved.getProperty("OAuthAccessToken"))
          && (expiresIn <= 0 || stamp <= 0 || stamp + expiresIn * 1000 - 60000 > System.currentTimeMillis());
      if (!live) {
        RSBItem request = ItemFactory.create();
        ItemHelper.applyOAuthSettings(connection, request, null, null, ItemHelper.DEFAULT_SCOPE);
        String refresh = saved.getProperty("OAuthRefreshToken");
        if (!StringUtils.isNullOrEmpty(refresh)) {
          request.setAttr(OAuthParamNames.GRANT_TYPE, "REFRESH");
          request.setAttr(OAuthParamNames.REFRESH_TOKEN, refresh);
          request.setAttr(OAuthParamNames.ACCESS_TOKEN_URL, StringUtils.defaultIfEmpty(connection.get("OAuthRefreshTokenURL"), connection.get("OAuthAccessTokenURL")));
        } else if (mode.equals("GETANDREFRESH")) {
          request.setAttr(OAuthParamNames.GRANT_TYPE, StringUtils.defaultIfEmpty(connection.get("OAuthGrantType"), "CODE"));
          request.setAttr(OAuthParamNames.VERIFIER, connection.get("OAuthVerifier"));
          request.setAttr(OAuthParamNames.ACCESS_TOKEN_URL, connection.get("OAuthAccessTokenURL"));
        } else {
          throw new RSBException("500", "InitiateOAuth REFRESH needs an OAuthAccessToken or an OAuthRefreshToken, given or saved at OAuthSettingsLocation.");
        }
        if (StringUtils.containsIgnoreCase(GenericRequest.AZURE_SCHEMES, scheme) || isGoogle(connection)) {
          saved.putAll(signIn(context, refresh));
        } else {
          ConnectionParams params = ConnectionParams.of(request);
          OAuthClient.fetchTokens(params, null, true, 1);
          saved.setProperty("OAuthAccessToken", params.getAccessToken());
          saved.setProperty("OAuthRefreshToken", StringUtils.defaultIfEmpty(params.getRefreshToken(), ""));
          saved.setProperty("OAuthExpiresIn", String.valueOf(params.getExpiresIn()));
        }
        saved.setProperty("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
        save(location, saved);
      }
      item.setAttr("OAuthAccessToken", saved.getProperty("OAuthAccessToken"));
    }
  }

  /**
   * The tokens of GetOAuthAccessToken (RefreshOAuthAccessToken with a refresh token) as the
   * connection's Azure AD scheme gets them.
   */
  private static Properties signIn(RSBContext context, String refresh) throws RSBException {
    RSBItem request = ItemFactory.create();
    request.setAttr("operation", "GetOAuthAccessToken");
    if (!StringUtils.isNullOrEmpty(refresh)) {
      request.setAttr(OAuthParamNames.GRANT_TYPE, "REFRESH");
      request.setAttr("OAuthRefreshToken", refresh);
    }
    Properties tokens = new Properties();
    context.call(new CloudConnectorOperation(), request, pushed -> {
      tokens.setProperty("OAuthAccessToken", StringUtils.defaultIfEmpty(pushed.getAttr("OAuthAccessToken"), ""));
      tokens.setProperty("OAuthRefreshToken", StringUtils.defaultIfEmpty(pushed.getAttr("OAuthRefreshToken"), ""));
      tokens.setProperty("OAuthExpiresIn", StringUtils.defaultIfEmpty(pushed.getAttr("ExpiresIn"), "0"));
    });
    return tokens;
  }

  /**
   * Whether the connection's URI (DataSource, else URI) is Google's (gdrive://, gs://), whose
   * sign-in CloudConnectorOperation runs.
   */
  private static boolean isGoogle(ConnectionProperties connection) {
    String protocol = StringUtils.defaultIfEmpty(connection.get("DataSource"), StringUtils.defaultIfEmpty(connection.get("URI"), "")).toLowerCase();
    return protocol.startsWith("gdrive") || protocol.startsWith("gs");
  }

  private static long number(String value) {
    try {
      return Long.parseLong(value.trim());
    } catch (RuntimeException ex) {
      return 0;
    }
  }

  private static Properties load(String location) throws RSBException {
    Properties values = new Properties();
    if (location.toLowerCase().startsWith("memory://")) {
      Properties kept = MEMORY.get(location.toLowerCase());
      if (kept != null) {
        values.putAll(kept);
      }
      return values;
    }
    File file = new File(StringUtils.expandPath(location));
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        values.load(in);
      } catch (IOException ex) {
        throw new RSBException("500", "The OAuthSettingsLocation " + file + " could not be read: " + StringUtils.describe(ex));
      }
    }
    return values;
  }

  private static void save(String location, Properties values) throws RSBException {
    if (location.toLowerCase().startsWith("memory://")) {
      MEMORY.put(location.toLowerCase(), values);
      return;
    }
    File file = new File(StringUtils.expandPath(location));
    if (file.getParentFile() != null) {
      file.getParentFile().mkdirs();
    }
    try (OutputStream out = new FileOutputStream(file)) {
      values.store(out, "OAuth settings");
    } catch (IOException ex) {
      throw new RSBException("500", "The OAuthSettingsLocation " + file + " could not be written: " + StringUtils.describe(ex));
    }
  }
}
