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
   * Fills the params' tokens and response. In APP mode (1) as in WEB mode (0) the CODE grant
   * needs the code the authorization returned (the verifier): no browser is opened here. With
   * requireToken an answer without an access token fails.
   */
  public static void fetchTokens(ConnectionParams params, RSBContext context, boolean requireToken, int mode) throws RSBException {
    String url = params.getAccessTokenUrl();
    if (StringUtils.isNullOrEmpty(url)) {
      throw new RSBException("500", "The OAuthAccessTokenURL must be specified.");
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
      if (StringUtils.isNullOrEmpty(params.getVerifier())) {
        throw new RSBException("500", "The Verifier (the code the authorization URL returned) is required for the CODE grant.");
      }
      add(form, "grant_type", "authorization_code");
      add(form, "code", params.getVerifier());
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
    RSBItem request = ItemFactory.create(params.getItem());
    request.clearAttrs("authscheme");
    ConnectionItem connection = new ConnectionItem(request);
    connection.setUrl(url);
    connection.setContentType("application/x-www-form-urlencoded");
    connection.setAccept("application/json");
    HttpSession session = new HttpSession(connection);
    session.setBody(encode(form));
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
