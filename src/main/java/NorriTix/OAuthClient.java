package NorriTix;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * The OAuth 2.0 token request: posts the grant (authorization code, client credentials,
 * password, refresh token or a signed JWT) to the access token URL through the HTTP engine, with the
 * connection's proxy and SSL settings, and reads the tokens from the JSON or form answer.
 */
public class OAuthClient {
  /**
   * Fills the params' tokens and response. The CODE grant takes the code the authorization
   * returned (the verifier); without one, APP mode (1) gets it through the browser (browserCode)
   * while WEB mode (0) fails. With requireToken an answer without an access token fails.
   */
  public static void fetchTokens(ConnectionParams params, RSBContext context, boolean requireToken, int mode) throws RSBException {
    String url = params.getAccessTokenUrl();
    if (StringUtils.isNullOrEmpty(url)) {
      throw new RSBException("500", "The OAuthAccessTokenURL must be specified.");
    }
    if (isVersion1(params)) {
      // OAuth 1.0: the request token (AuthToken, its secret AuthKey) and the verifier for the access token and its secret
      Map<String, String> oauth = new LinkedHashMap<String, String>();
      add(oauth, "oauth_verifier", params.getVerifier());
      String token = params.input("AuthToken");
      post(params, url, signature1("POST", url, oauth, params, token, params.input("AuthKey", "AuthSecret")), "");
      params.setAccessToken(value(params, "oauth_token"));
      if (requireToken && StringUtils.isNullOrEmpty(params.getAccessToken())) {
        throw new RSBException("500", "The token endpoint returned no access token.");
      }
      return;
    }
    Map<String, String> form = new LinkedHashMap<String, String>();
    String grant = params.getGrantType();
    String jwtStore = params.input(OAuthParamNames.JWT_CERT_STORE);
    String assertionName = StringUtils.defaultIfEmpty(params.input(OAuthParamNames.JWT_ASSERTION_NAME), "assertion");
    boolean clientAssertion = assertionName.equals("client_assertion");
    if (!StringUtils.isNullOrEmpty(jwtStore) && !grant.equals("REFRESH") && !clientAssertion) {
      add(form, "grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
      add(form, assertionName, jwtAssertion(params, jwtStore, url));
    } else if (grant.equals("CLIENT")) {
      add(form, "grant_type", "client_credentials");
    } else if (grant.equals("PASSWORD")) {
      add(form, "grant_type", "password");
      add(form, "username", params.getUser());
      add(form, "password", params.getPassword());
    } else if (grant.equals("REFRESH")) {
      add(form, "grant_type", "refresh_token");
      add(form, "refresh_token", params.getRefreshToken());
    } else if (grant.equals("SAML_1")) {
      add(form, "grant_type", "urn:ietf:params:oauth:grant-type:saml1_1-bearer");
      add(form, "assertion", params.getVerifier());
    } else {
      String code = params.getVerifier();
      if (StringUtils.isNullOrEmpty(code) && mode == 1) {
        code = browserCode(params, context);
      } else if (StringUtils.isNullOrEmpty(code)) {
        throw new RSBException("500", "The Verifier (the code the authorization URL returned) is required for the CODE grant.");
      }
      add(form, "grant_type", "authorization_code");
      add(form, "code", code);
      add(form, "redirect_uri", params.getCallbackUrl());
    }
    add(form, "client_id", params.getClientId());
    add(form, "client_secret", params.getClientSecret());
    if (!StringUtils.isNullOrEmpty(jwtStore) && clientAssertion) {
      add(form, assertionName, jwtAssertion(params, jwtStore, url));
    }
    for (Map.Entry<String, String> p : params.getExtraParams().entrySet()) {
      add(form, p.getKey(), p.getValue());
    }
    post(params, url, null, encode(form));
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

  /**
   * The authorization URL the user opens: the authorize URL with response_type (code unless the
   * item says otherwise), client_id, redirect_uri, state and, with includeParams, the extra
   * parameters (scope, OAuthParam:name inputs).
   */
  public static String buildUrl(ConnectionParams params, RSBContext context, boolean includeParams) throws RSBException {
    String url = params.getAuthorizeUrl();
    if (StringUtils.isNullOrEmpty(url)) {
      throw new RSBException("500", "The OAuthAuthorizationURL must be specified.");
    }
    if (isVersion1(params)) {
      // OAuth 1.0: a request token first, which the URL names; the context's AuthToken and AuthKey output it
      String requestUrl = params.input(OAuthParamNames.REQUEST_TOKEN_URL, OAuthOperation2.OAUTH_REQUEST_TOKEN_URL);
      if (StringUtils.isNullOrEmpty(requestUrl)) {
        throw new RSBException("500", "The OAuthRequestTokenURL must be specified when using OAuth version 1.0.");
      }
      Map<String, String> oauth = new LinkedHashMap<String, String>();
      oauth.put("oauth_callback", StringUtils.defaultIfEmpty(params.getCallbackUrl(), "oob"));
      post(params, requestUrl, signature1("POST", requestUrl, oauth, params, "", ""), "");
      String token = value(params, "oauth_token");
      if (StringUtils.isNullOrEmpty(token)) {
        throw new RSBException("500", "The request token endpoint returned no token.");
      }
      if (context != null) {
        context.setOutput("AuthToken", token);
        context.setOutput("AuthKey", value(params, "oauth_token_secret"));
        context.setOutput("AuthSecret", value(params, "oauth_token_secret"));
      }
      return url + (url.indexOf('?') < 0 ? "?" : "&") + "oauth_token=" + percent(token);
    }
    Map<String, String> query = new LinkedHashMap<String, String>();
    if (!params.getExtraParams().containsKey("response_type")) {
      add(query, "response_type", StringUtils.defaultIfEmpty(params.input("response_type"), "code").toLowerCase());
    }
    add(query, "client_id", params.getClientId());
    add(query, "redirect_uri", params.getCallbackUrl());
    add(query, "state", params.getState());
    if (includeParams) {
      for (Map.Entry<String, String> p : params.getExtraParams().entrySet()) {
        add(query, p.getKey(), p.getValue());
      }
    }
    return url + (url.indexOf('?') < 0 ? "?" : "&") + encode(query);
  }

  /**
   * The code of the browser flow: a server on this machine at the callback URL (CallbackURL, else
   * a free port of 127.0.0.1, which then is the callback URL), the authorization URL opened with
   * the launch_browser_cmd command (OAuthLaunchBrowserCmd; the URL its last argument) or else the
   * desktop's browser, and the code the authorization sends back to the callback, waited for
   * webservertimeout seconds (120 by default).
   */
  private static String browserCode(ConnectionParams params, RSBContext context) throws RSBException {
    String callback = params.getCallbackUrl();
    final String[] answer = new String[2];
    final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    com.sun.net.httpserver.HttpServer server;
    try {
      java.net.URI uri = new java.net.URI(StringUtils.defaultIfEmpty(callback, "http://127.0.0.1:0/"));
      server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
      server.createContext(StringUtils.defaultIfEmpty(uri.getPath(), "/"), exchange -> {
        Map<String, String> query = new LinkedHashMap<String, String>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
          int eq = pair.indexOf('=');
          if (eq > 0) {
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
          }
        }
        answer[0] = query.get("code");
        answer[1] = query.get("error");
        byte[] page = ("<html><body>Authorization " + (answer[0] == null ? "Failed" : "Successful") + "!</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, page.length);
        exchange.getResponseBody().write(page);
        exchange.close();
        done.countDown();
      });
      server.start();
      if (StringUtils.isNullOrEmpty(callback)) {
        params.getItem().setAttr(OAuthParamNames.CALLBACK_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
      }
    } catch (Exception ex) {
      throw new RSBException("500", "The callback server could not start at " + callback + ": " + StringUtils.describe(ex));
    }
    try {
      String url = buildUrl(params, context, true);
      String command = params.input(OAuthParamNames.LAUNCH_BROWSER_CMD);
      if (!StringUtils.isNullOrEmpty(command)) {
        java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(command.trim().split("\\s+")));
        args.add(url);
        new ProcessBuilder(args).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      } else if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
        java.awt.Desktop.getDesktop().browse(new java.net.URI(url));
      } else {
        throw new RSBException("500", "No browser to open the authorization URL " + url + " (set OAuthLaunchBrowserCmd, or give the Verifier).");
      }
      if (!done.await(StringUtils.toInt(params.input(OAuthParamNames.WEB_SERVER_TIMEOUT), 120), java.util.concurrent.TimeUnit.SECONDS)) {
        throw new RSBException("500", "Timeout. Please try again.");
      }
    } catch (RSBException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RSBException("500", "The browser could not be opened: " + StringUtils.describe(ex));
    } finally {
      server.stop(0);
    }
    if (StringUtils.isNullOrEmpty(answer[0])) {
      throw new RSBException("500", "The authorization returned no code" + (answer[1] == null ? "." : ": " + answer[1]));
    }
    return answer[0];
  }

  private static boolean isVersion1(ConnectionParams params) {
    return "1.0".equals(params.input(OAuthParamNames.VERSION, OAuthOperation2.OAUTH_VERSION));
  }

  /**
   * Posts the form (with the Authorization header when given) and reads the answer into the
   * params' response; a failed request's answer is read too.
   */
  private static void post(ConnectionParams params, String url, String authorization, String body) throws RSBException {
    RSBItem request = ItemFactory.create(params.getItem());
    request.clearAttrs("authscheme");
    ConnectionItem connection = new ConnectionItem(request);
    connection.setUrl(url);
    connection.setContentType("application/x-www-form-urlencoded");
    connection.setAccept("application/json");
    connection.setAuthorization(authorization);
    HttpSession session = new HttpSession(connection);
    session.setBody(body);
    try {
      read(params, new HttpExecutor().post(session));
    } catch (RSBException ex) {
      params.setLastResponse(session.getErrorText(), session.getContentType());
      read(params, session.getErrorText());
      if (!params.getResponseParams().containsKey("error")) {
        params.setErrorDetail(ex.getMessage());
      }
      throw ex;
    }
  }

  private static String signature1(String method, String url, Map<String, String> oauth, ConnectionParams params, String token, String tokenSecret) throws RSBException {
    return oauth1Header(method, url, oauth, params.getClientId(), params.getClientSecret(), token, tokenSecret, params.input(OAuthParamNames.SIGN_METHOD));
  }

  /**
   * The Authorization header of an OAuth 1.0 request (RFC 5849): the oauth parameters with the
   * consumer key, the token when given, a nonce, the time and the signature over the method, the
   * URL and its query parameters, made with HMAC-SHA1 (the default) or PLAINTEXT from the
   * consumer secret and the token secret.
   */
  public static String oauth1Header(String method, String url, Map<String, String> oauth, String consumerKey, String consumerSecret, String token,
      String tokenSecret, String signMethod) throws RSBException {
    String sign = StringUtils.defaultIfEmpty(signMethod, "HMAC-SHA1").toUpperCase();
    oauth.put("oauth_consumer_key", StringUtils.defaultIfEmpty(consumerKey, ""));
    add(oauth, "oauth_token", token);
    oauth.put("oauth_nonce", StringUtils.newId().replace("-", ""));
    oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    oauth.put("oauth_signature_method", sign);
    oauth.put("oauth_version", "1.0");
    String key = percent(StringUtils.defaultIfEmpty(consumerSecret, "")) + "&" + percent(StringUtils.defaultIfEmpty(tokenSecret, ""));
    String signature = key;
    if (!sign.equals("PLAINTEXT")) {
      java.util.TreeSet<String> pairs = new java.util.TreeSet<String>();
      for (Map.Entry<String, String> p : oauth.entrySet()) {
        pairs.add(percent(p.getKey()) + "=" + percent(p.getValue()));
      }
      int q = url.indexOf('?');
      for (String pair : q < 0 ? new String[0] : url.substring(q + 1).split("&")) {
        int eq = pair.indexOf('=');
        if (pair.length() > 0) {
          pairs.add(percent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8)) + "="
              + percent(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)));
        }
      }
      String base = method.toUpperCase() + "&" + percent(q < 0 ? url : url.substring(0, q)) + "&" + percent(String.join("&", pairs));
      try {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
      } catch (java.security.GeneralSecurityException ex) {
        throw new RSBException("500", StringUtils.describe(ex));
      }
    }
    oauth.put("oauth_signature", signature);
    StringBuilder header = new StringBuilder("OAuth ");
    for (Map.Entry<String, String> p : oauth.entrySet()) {
      header.append(header.length() > 6 ? ", " : "").append(percent(p.getKey())).append("=\"").append(percent(p.getValue())).append('"');
    }
    return header.toString();
  }

  /**
   * Percent-encoding as RFC 3986 gives it (spaces as %20, ~ kept).
   */
  private static String percent(String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  /**
   * The JWT of the bearer grant (RFC 7523), signed RS256 with the private key of the certificate
   * store (OAuthJWTCert, of the type OAuthJWTCertType names, as CertificateBuilder loads it) whose
   * certificate's subject matches OAuthJWTCertSubject ("*" takes the first): iss the issuer (else the client id), sub the subject, aud the audience (else the token
   * URL), scope, iat and exp (jwt_validity_time seconds on, 3600 by default).
   */
  static String jwtAssertion(ConnectionParams params, String store, String tokenUrl) throws RSBException {
    long now = System.currentTimeMillis() / 1000;
    Map<String, String> claims = new LinkedHashMap<String, String>();
    add(claims, "iss", StringUtils.defaultIfEmpty(params.input(OAuthParamNames.JWT_ISSUER), params.getClientId()));
    add(claims, "sub", params.input(OAuthParamNames.JWT_SUBJECT));
    add(claims, "aud", StringUtils.defaultIfEmpty(params.input(OAuthParamNames.JWT_AUDIENCE), tokenUrl));
    add(claims, "scope", StringUtils.defaultIfEmpty(params.input(OAuthParamNames.JWT_SCOPE), params.input(OAuthParamNames.SCOPE)));
    claims.put("iat", String.valueOf(now));
    claims.put("exp", String.valueOf(now + StringUtils.toInt(params.input(OAuthParamNames.JWT_VALIDITY_TIME), 3600)));
    extra(params.getItem(), claims, OAuthParamNames.JWT_EXTRA_CLAIM_PARAMS, OAuthParamNames.JWT_EXTRA_CLAIM_PARAMS_VALUE);
    Map<String, String> header = new LinkedHashMap<String, String>();
    header.put("alg", "RS256");
    header.put("typ", "JWT");
    extra(params.getItem(), header, OAuthParamNames.JWT_EXTRA_HEADER_PARAMS, OAuthParamNames.JWT_EXTRA_HEADER_PARAMS_VALUE);
    Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
    String signed = b64.encodeToString(json(header).getBytes(StandardCharsets.UTF_8)) + "." + b64.encodeToString(json(claims).getBytes(StandardCharsets.UTF_8));
    try {
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initSign(privateKey(store, params.input(OAuthParamNames.JWT_CERT_STORE_TYPE), params.input(OAuthParamNames.JWT_CERT_STORE_PASSWORD), StringUtils.defaultIfEmpty(params.input(OAuthParamNames.JWT_CERT_SUBJECT), "*")));
      signature.update(signed.getBytes(StandardCharsets.UTF_8));
      return signed + "." + b64.encodeToString(signature.sign());
    } catch (RSBException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RSBException("500", "The JWT certificate could not be used: " + StringUtils.describe(ex));
    }
  }

  private static PrivateKey privateKey(String store, String type, String password, String subject) throws Exception {
    CertificateBuilder cert = new CertificateBuilder();
    cert.load(StringUtils.parseCertStoreType(StringUtils.defaultIfEmpty(type, "PFXFILE")), store, password, subject);
    if (cert.getPrivateKey() == null) {
      throw new RSBException("500", "No private key in the JWT certificate store matches the subject " + subject + ".");
    }
    return cert.getPrivateKey();
  }

  /**
   * The item's extra JWT header or claim names and their values (the same index in each).
   */
  private static void extra(RSBItem item, Map<String, String> to, String names, String values) throws RSBException {
    for (int i = 0; i < item.getAttrCount(names); i++) {
      add(to, item.getAttr(names, i), item.getAttr(values, i));
    }
  }

  /**
   * A JSON object of the values; the times (iat, exp, nbf) are numbers.
   */
  private static String json(Map<String, String> values) {
    StringBuilder json = new StringBuilder("{");
    for (Map.Entry<String, String> v : values.entrySet()) {
      String text = v.getKey().matches("iat|exp|nbf") ? v.getValue() : '"' + v.getValue().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
      json.append(json.length() > 1 ? "," : "").append('"').append(v.getKey()).append("\":").append(text);
    }
    return json.append('}').toString();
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

  /**
   * Sets the value (a later one of the same name replaces it); empty values are not sent.
   */
  private static void add(Map<String, String> form, String name, String value) {
    if (!StringUtils.isNullOrEmpty(value)) {
      form.put(name, value);
    }
  }

  private static String encode(Map<String, String> form) {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> p : form.entrySet()) {
      text.append(text.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
    }
    return text.toString();
  }

  /**
   * The top-level values of a JSON object, or the pairs of a form-encoded answer.
   */
  static void read(ConnectionParams params, String text) {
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
