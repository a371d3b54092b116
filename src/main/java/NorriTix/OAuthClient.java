package NorriTix;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The OAuth 2.0 token request: posts the grant (authorization code, client credentials,
 * password or refresh token) to the access token URL through the HTTP engine, with the
 * connection's proxy and SSL settings, and reads the tokens from the JSON or form answer.
 */
public class OAuthClient {
  /**
   * Fills the params' tokens and response. In APP mode (1) as in WEB mode (0) the CODE grant
   * needs the code the authorization returned (the verifier): no browser is opened here. With
   * requireToken an answer without an access token fails.
   */
  public static void fetchTokens(ConnectionParams params, RSBContext context, boolean requireToken, int mode) throws RSBException {
    String url = params.getAccessTokenUrl();
    if (StringUtils.isNullOrEmpty(url)) {
      throw new RSBException("500", "The OAuthAccessTokenURL must be specified.");
    }
    StringBuilder form = new StringBuilder();
    String grant = params.getGrantType();
    if (grant.equals("CLIENT")) {
      add(form, "grant_type", "client_credentials");
    } else if (grant.equals("PASSWORD")) {
      add(form, "grant_type", "password");
      add(form, "username", params.getUser());
      add(form, "password", params.getPassword());
    } else if (grant.equals("REFRESH")) {
      add(form, "grant_type", "refresh_token");
      add(form, "refresh_token", params.getRefreshToken());
    } else {
      if (StringUtils.isNullOrEmpty(params.getVerifier())) {
        throw new RSBException("500", "The Verifier (the code the authorization URL returned) is required for the CODE grant.");
      }
      add(form, "grant_type", "authorization_code");
      add(form, "code", params.getVerifier());
      add(form, "redirect_uri", params.getCallbackUrl());
    }
    add(form, "client_id", params.getClientId());
    add(form, "client_secret", params.getClientSecret());
    for (Map.Entry<String, String> p : params.getExtraParams().entrySet()) {
      add(form, p.getKey(), p.getValue());
    }
    RSBItem request = ItemFactory.create(params.getItem());
    request.clearAttrs("authscheme");
    ConnectionItem connection = new ConnectionItem(request);
    connection.setUrl(url);
    connection.setContentType("application/x-www-form-urlencoded");
    connection.setAccept("application/json");
    HttpSession session = new HttpSession(connection);
    session.setBody(form.toString());
    try {
      read(params, new HttpExecutor().post(session));
    } catch (RSBException ex) {
      read(params, session.getErrorText());
      if (!params.getResponseParams().containsKey("error")) {
        params.setErrorDetail(ex.getMessage());
      }
      throw ex;
    }
    if (params.getResponseParams().containsKey("error")) {
      throw new RSBException("500", String.valueOf(params.getResponseParams().get("error")));
    }
    params.setAccessToken(value(params, "access_token", "oauth_token"));
    if (!StringUtils.isNullOrEmpty(value(params, "refresh_token"))) {
      params.setRefreshToken(value(params, "refresh_token"));
    }
    params.setExpiresIn(StringUtils.toInt(value(params, "expires_in"), 0));
    if (requireToken && StringUtils.isNullOrEmpty(params.getAccessToken())) {
      throw new RSBException("500", "The token endpoint returned no access token.");
    }
  }

  private static String value(ConnectionParams params, String... names) {
    for (String name : names) {
      Object v = params.getResponseParams().get(name);
      if (v != null && !String.valueOf(v).isEmpty()) {
        return String.valueOf(v);
      }
    }
    return "";
  }

  private static void add(StringBuilder form, String name, String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }
  }

  /**
   * The top-level values of a JSON object, or the pairs of a form-encoded answer.
   */
  private static void read(ConnectionParams params, String text) {
    text = text == null ? "" : text.trim();
    try {
      if (text.startsWith("{")) {
        JsonReader reader = new JsonReader();
        reader.setInput(text);
        for (DocumentNode node : reader.parse().getChildren()) {
          params.getResponseParams().put(node.getName(), node.getText());
        }
        return;
      }
    } catch (RSBException ex) {
      // not JSON after all: read as a form
    }
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        params.getResponseParams().put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
  }
}
