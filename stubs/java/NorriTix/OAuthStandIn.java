package NorriTix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the OAuth 2.0 sign-in services the driver talks to (an identity provider's
 * authorization and token endpoints). A JDK HttpServer on this machine: GET /authorize sends the
 * browser back to redirect_uri with a code; POST /token answers the authorization_code,
 * client_credentials, password and refresh_token grants for the clients and users of the
 * accounts file it is given (client.ID=SECRET, user.NAME=PASSWORD lines), and the JWT bearer
 * grant (RFC 7523) of an issuer whose certificate a jwtcert.ISSUER=PEM-FILE line names (RS256
 * signature, aud the token URL, exp not passed), issuing random tokens; accepts(header) says whether an Authorization header carries a token it issued.
 * It also stands in for the Microsoft sign-in under /login.microsoftonline.com/ (the path
 * ServiceHosts sends that host to): TENANT/oauth2[/v2.0]/authorize and token (which want a
 * resource or scope, take a client_assertion JWT signed by the client's certificate with its x5t
 * thumbprint and aud this token URL, and the SAML 1.1 bearer grant of an assertion it issued),
 * GetUserRealm.srf (a user of a domain with a federated.DOMAIN line is federated, its STS this
 * server's /adfs/services/trust/2005/usernamemixed, which issues a SAML 1.1 assertion for a
 * user's name and password in a WS-Trust RequestSecurityToken), and the Azure managed identity
 * endpoint /169.254.169.254/metadata/identity/oauth2/token (GET with Metadata: true and a
 * resource; tokens of the client "msi"). OAuth 1.0 (RFC 5849): /oauth1/request_token,
 * /oauth1/authorize (back to the callback with a verifier) and /oauth1/access_token, each request
 * signed (HMAC-SHA1 or PLAINTEXT, nonces used once, the time within five minutes) with the
 * client's secret and the token's; acceptsOAuth1 checks a signed read the same way.
 * Google (the hosts ServiceHosts sends): /accounts.google.com/o/oauth2/token (the grants of
 * /token) and /www.googleapis.com/oauth2/v3/token (a service account's JWT, aud that URL, signed
 * by the key of its jwtcert.ISSUER certificate). Box's /api.box.com/oauth2/token and Dropbox's
 * /api.dropboxapi.com/oauth2/token answer the grants of /token, and SharePoint's add-in sign-in
 * /accounts.accesscontrol.windows.net/REALM/tokens/OAuth/2 those of a client CLIENT@REALM for a
 * resource ending in @REALM.
 */
public class OAuthStandIn {
  private final Properties accounts = new Properties();
  private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
  private final Map<String, String> refreshTokens = new ConcurrentHashMap<String, String>();
  private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
  private final Map<String, String> assertions = new ConcurrentHashMap<String, String>();
  private final Map<String, String> resources = new ConcurrentHashMap<String, String>();
  private final Map<String, String[]> tokens1 = new ConcurrentHashMap<String, String[]>();
  private final java.util.Set<String> nonces = ConcurrentHashMap.newKeySet();
  private final HttpServer server;

  public OAuthStandIn(File accountsFile) throws IOException {
    try (InputStream in = new FileInputStream(accountsFile)) {
      accounts.load(in);
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/authorize", this::authorize);
    server.createContext("/token", exchange -> token(exchange, url("/token"), false));
    server.createContext("/login.microsoftonline.com/", this::microsoft);
    server.createContext("/169.254.169.254/metadata/identity/oauth2/token", this::managedIdentity);
    server.createContext("/adfs/services/trust/2005/usernamemixed", this::wsTrust);
    server.createContext("/oauth1/request_token", exchange -> token1(exchange, false));
    server.createContext("/oauth1/access_token", exchange -> token1(exchange, true));
    server.createContext("/oauth1/authorize", this::authorize1);
    // Google: the token endpoint of the code and refresh grants, and that of a service
    // account's JWT, whose aud must name it.
    server.createContext("/accounts.google.com/o/oauth2/token", exchange -> token(exchange, "https://accounts.google.com/o/oauth2/token", false));
    server.createContext("/www.googleapis.com/oauth2/v3/token", exchange -> token(exchange, "https://www.googleapis.com/oauth2/v3/token", false));
    // Box's and Dropbox's token endpoints: the grants of /token.
    // SharePoint's add-in sign-in (Azure ACS): REALM/tokens/OAuth/2, whose client is CLIENT@REALM
    // and resource PRINCIPAL/HOST@REALM.
    server.createContext("/accounts.accesscontrol.windows.net/", exchange -> token(exchange, "acs", false));
    server.createContext("/api.box.com/oauth2/token", exchange -> token(exchange, "https://api.box.com/oauth2/token", false));
    server.createContext("/api.dropboxapi.com/oauth2/token", exchange -> token(exchange, "https://api.dropboxapi.com/oauth2/token", false));
    server.start();
  }

  /**
   * The address of an endpoint ("/authorize", "/token").
   */
  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  public void stop() {
    server.stop(0);
  }

  /**
   * The resource (or scope) a token was issued for.
   */
  public String resourceOf(String token) {
    return resources.get(token);
  }

  /**
   * Whether the header is "Bearer TOKEN" with a token this server issued; the client it went to.
   */
  public String accepts(String authorization) {
    return authorization == null || !authorization.startsWith("Bearer ") ? null : accessTokens.get(authorization.substring(7));
  }

  private static Map<String, String> form(String text) {
    Map<String, String> values = new HashMap<String, String>();
    for (String pair : text == null ? new String[0] : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  private void authorize(HttpExchange exchange) throws IOException {
    Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
    String client = q.get("client_id");
    if (client == null || accounts.getProperty("client." + client) == null || q.get("redirect_uri") == null) {
      answer(exchange, 400, "{\"error\":\"invalid_request\",\"error_description\":\"Unknown client or no redirect_uri.\"}");
      return;
    }
    String code = UUID.randomUUID().toString();
    codes.put(code, client);
    String state = q.get("state") == null ? "" : "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Location", q.get("redirect_uri") + (q.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + code + state);
    exchange.sendResponseHeaders(302, -1);
    exchange.close();
  }

  /**
   * The client of an OAuth 1.0 request signed with an access token this server issued; else null.
   */
  public String acceptsOAuth1(String method, String url, String authorization) {
    Map<String, String> o = oauth1(authorization);
    String[] t = tokens1.get(String.valueOf(o.get("oauth_token")));
    return t != null && t[2].equals("access") && signed1(method, url, o, t[1]) ? t[0] : null;
  }

  private static Map<String, String> oauth1(String authorization) {
    Map<String, String> o = new HashMap<String, String>();
    Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null || !authorization.startsWith("OAuth ") ? "" : authorization);
    while (m.find()) {
      o.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
    }
    return o;
  }

  private static String enc(String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  /**
   * Whether the client's secret and the token's signed the request, with a new nonce and a
   * timestamp within five minutes.
   */
  private boolean signed1(String method, String url, Map<String, String> o, String tokenSecret) {
    String secret = accounts.getProperty("client." + o.get("oauth_consumer_key"));
    long age = Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(o.getOrDefault("oauth_timestamp", "0")));
    if (secret == null || o.get("oauth_nonce") == null || age > 300 || !nonces.add(o.get("oauth_nonce"))) {
      return false;
    }
    String key = enc(secret) + "&" + enc(tokenSecret);
    if ("PLAINTEXT".equals(o.get("oauth_signature_method"))) {
      return key.equals(o.get("oauth_signature"));
    }
    java.util.TreeSet<String> pairs = new java.util.TreeSet<String>();
    for (Map.Entry<String, String> p : o.entrySet()) {
      if (!p.getKey().equals("oauth_signature")) {
        pairs.add(enc(p.getKey()) + "=" + enc(p.getValue()));
      }
    }
    int q = url.indexOf('?');
    for (Map.Entry<String, String> p : form(q < 0 ? null : url.substring(q + 1)).entrySet()) {
      pairs.add(enc(p.getKey()) + "=" + enc(p.getValue()));
    }
    String base = method + "&" + enc(q < 0 ? url : url.substring(0, q)) + "&" + enc(String.join("&", pairs));
    try {
      javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
      mac.init(new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(o.get("oauth_signature"));
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * A request token (access false) or, for a request token with its verifier, an access token.
   */
  private void token1(HttpExchange exchange, boolean access) throws IOException {
    Map<String, String> o = oauth1(exchange.getRequestHeaders().getFirst("Authorization"));
    String[] t = access ? tokens1.get(String.valueOf(o.get("oauth_token"))) : new String[] { null, "", "none" };
    String path = exchange.getRequestURI().getPath();
    if (t == null || !t[2].equals(access ? "request" : "none") || !signed1(exchange.getRequestMethod(), url(path), o, t[1])
        || (access && (t[4] == null || !t[4].equals(o.get("oauth_verifier")) || !t[0].equals(o.get("oauth_consumer_key"))))) {
      answer(exchange, 401, "application/x-www-form-urlencoded", "oauth_problem=" + (t == null ? "token_rejected" : "signature_invalid"));
      return;
    }
    if (access) {
      tokens1.remove(o.get("oauth_token"));
    }
    String token = UUID.randomUUID().toString();
    String secret = UUID.randomUUID().toString();
    tokens1.put(token, new String[] { o.get("oauth_consumer_key"), secret, access ? "access" : "request", o.get("oauth_callback"), null });
    answer(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + secret + (access ? "" : "&oauth_callback_confirmed=true"));
  }

  private void authorize1(HttpExchange exchange) throws IOException {
    String token = String.valueOf(form(exchange.getRequestURI().getRawQuery()).get("oauth_token"));
    String[] t = tokens1.get(token);
    if (t == null || !t[2].equals("request")) {
      answer(exchange, 400, "application/x-www-form-urlencoded", "oauth_problem=token_rejected");
      return;
    }
    t[4] = UUID.randomUUID().toString();
    exchange.getResponseHeaders().add("Location", t[3] + (t[3].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + t[4]);
    exchange.sendResponseHeaders(302, -1);
    exchange.close();
  }

  private void microsoft(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring("/login.microsoftonline.com".length());
    if (path.equals("/RST2.srf")) {
      securityToken(exchange);
    } else if (path.equals("/GetUserRealm.srf")) {
      String user = String.valueOf(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("login"));
      boolean federated = accounts.getProperty("federated." + user.substring(user.indexOf('@') + 1)) != null;
      answer(exchange, 200, "text/xml", "<RealmInfo Success=\"true\"><NameSpaceType>" + (federated ? "Federated" : "Managed") + "</NameSpaceType>"
          + (federated ? "<STSAuthURL>" + url("/adfs/services/trust/2005/usernamemixed") + "</STSAuthURL>" : "") + "</RealmInfo>");
    } else if (path.matches("/[^/]+/oauth2/(v2\\.0/)?authorize")) {
      authorize(exchange);
    } else if (path.matches("/[^/]+/oauth2/(v2\\.0/)?token")) {
      token(exchange, "https://login.microsoftonline.com" + path, true);
    } else {
      answer(exchange, 404, "{\"error\":\"not_found\"}");
    }
  }

  // SharePoint Online: RST2.srf issues a binary security token for a user's name and password
  // (WS-Trust UsernameToken), or for a SAML assertion the ADFS stand-in issued, that applies to a
  // site's root; the site asks acceptsSecurityToken.

  private final Map<String, String> securityTokens = new ConcurrentHashMap<String, String>();

  private void securityToken(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String user = element(body, "Username");
    String password = element(body, "Password");
    String appliesTo = element(body, "Address");
    Matcher assertion = Pattern.compile("AssertionID=\"([^\"]+)\"").matcher(body);
    if (assertion.find()) {
      user = assertions.remove(assertion.group(1));
      password = user == null ? null : accounts.getProperty("user." + user);
    }
    if (user == null || appliesTo == null || !String.valueOf(password).equals(accounts.getProperty("user." + user))) {
      answer(exchange, 200, "application/soap+xml", "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:psf=\"http://schemas.microsoft.com/Passport/SoapServices/SOAPFault\">"
          + "<S:Body><S:Fault><S:Code><S:Value>S:Sender</S:Value></S:Code><S:Reason><S:Text xml:lang=\"en-US\">Authentication Failure</S:Text></S:Reason>"
          + "<S:Detail><psf:error><psf:internalerror><psf:text>The entered and stored passwords do not match.</psf:text></psf:internalerror></psf:error></S:Detail>"
          + "</S:Fault></S:Body></S:Envelope>");
      return;
    }
    String token = "t=" + UUID.randomUUID();
    securityTokens.put(token, user + " " + appliesTo);
    answer(exchange, 200, "application/soap+xml", "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\"><S:Body><wst:RequestSecurityTokenResponse"
        + " xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\""
        + " xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"><wst:Lifetime><wsu:Created>" + java.time.Instant.now()
        + "</wsu:Created><wsu:Expires>" + java.time.Instant.now().plusSeconds(86400) + "</wsu:Expires></wst:Lifetime><wst:RequestedSecurityToken>"
        + "<wsse:BinarySecurityToken Id=\"Compact0\">" + token.replace("&", "&amp;") + "</wsse:BinarySecurityToken></wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse></S:Body></S:Envelope>");
  }

  /**
   * The user of a binary security token RST2.srf issued for the root (scheme://authority); else null.
   */
  public String acceptsSecurityToken(String token, String root) {
    String issued = token == null ? null : securityTokens.get(token.trim());
    return issued != null && issued.endsWith(" " + root) ? issued.substring(0, issued.indexOf(' ')) : null;
  }

  /**
   * The user of a SAML assertion (in the XML) that the ADFS stand-in issued; it is used up. Else null.
   */
  public String acceptsAssertion(String xml) {
    Matcher id = Pattern.compile("AssertionID=\"([^\"]+)\"").matcher(String.valueOf(xml));
    return id.find() ? assertions.remove(id.group(1)) : null;
  }

  private void managedIdentity(HttpExchange exchange) throws IOException {
    Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
    if (!"true".equals(exchange.getRequestHeaders().getFirst("Metadata")) || q.get("resource") == null || q.get("resource").isEmpty()) {
      answer(exchange, 400, "{\"error\":\"invalid_request\",\"error_description\":\"The Metadata header and a resource are required.\"}");
      return;
    }
    String access = UUID.randomUUID().toString();
    accessTokens.put(access, "msi");
    resources.put(access, q.get("resource"));
    answer(exchange, 200, "{\"access_token\":\"" + access + "\",\"expires_in\":\"3599\",\"resource\":\"" + q.get("resource") + "\",\"token_type\":\"Bearer\"}");
  }

  private void wsTrust(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String user = element(body, "Username");
    String password = element(body, "Password");
    if (user == null || password == null || !password.equals(accounts.getProperty("user." + user))) {
      answer(exchange, 500, "application/soap+xml", "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><s:Fault><s:Reason><s:Text>"
          + "The security token could not be authenticated or authorized.</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>");
      return;
    }
    String id = "_" + UUID.randomUUID();
    assertions.put(id, user);
    answer(exchange, 200, "application/soap+xml", "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><t:RequestSecurityTokenResponse"
        + " xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"><t:Lifetime><wsu:Expires xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
        + java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).plusSeconds(3600) + "</wsu:Expires></t:Lifetime><t:RequestedSecurityToken><saml:Assertion MajorVersion=\"1\" MinorVersion=\"1\""
        + " AssertionID=\"" + id + "\" Issuer=\"" + url("/adfs/services/trust") + "\" xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\">"
        + "<saml:AttributeStatement><saml:Subject><saml:NameIdentifier>" + user + "</saml:NameIdentifier></saml:Subject></saml:AttributeStatement>"
        + "</saml:Assertion></t:RequestedSecurityToken></t:RequestSecurityTokenResponse></s:Body></s:Envelope>");
  }

  private static String element(String xml, String name) {
    Matcher m = Pattern.compile("<(\\w+:)?" + name + ">([^<]*)</").matcher(xml);
    return m.find() ? m.group(2) : null;
  }

  private void token(HttpExchange exchange, String audience, boolean microsoft) throws IOException {
    Map<String, String> f = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String basic = exchange.getRequestHeaders().getFirst("Authorization");
    if (basic != null && basic.startsWith("Basic ")) {
      String[] pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
      f.put("client_id", pair[0]);
      f.put("client_secret", pair.length > 1 ? pair[1] : "");
    }
    String client = f.get("client_id");
    String grant = String.valueOf(f.get("grant_type"));
    if (audience.equals("acs")) {
      String realm = exchange.getRequestURI().getPath().replaceAll("^/accounts.accesscontrol.windows.net/([^/]+)/tokens/OAuth/2$", "$1");
      if (client == null || !client.endsWith("@" + realm) || !String.valueOf(f.get("resource")).endsWith("@" + realm)) {
        answer(exchange, 400, "{\"error\":\"invalid_request\",\"error_description\":\"The client and resource must name the realm " + realm + ".\"}");
        return;
      }
      f.put("client_id", client = client.substring(0, client.length() - realm.length() - 1));
    }
    if (microsoft && f.get("resource") == null && f.get("scope") == null) {
      answer(exchange, 400, "{\"error\":\"invalid_request\",\"error_description\":\"The request names no resource or scope.\"}");
      return;
    }
    if ("urn:ietf:params:oauth:client-assertion-type:jwt-bearer".equals(f.get("client_assertion_type"))) {
      if (client == null || !client.equals(jwtIssuer(f.get("client_assertion"), audience))) {
        answer(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"The client assertion was refused.\"}");
        return;
      }
      f.put("client_secret", accounts.getProperty("client." + client));
    }
    String samlUser = null;
    if (grant.equals("urn:ietf:params:oauth:grant-type:saml1_1-bearer")) {
      Matcher id = Pattern.compile("AssertionID=\"([^\"]+)\"").matcher(new String(Base64.getUrlDecoder().decode(String.valueOf(f.get("assertion"))), StandardCharsets.UTF_8));
      samlUser = id.find() ? assertions.remove(id.group(1)) : null;
      if (samlUser == null || client == null || accounts.getProperty("client." + client) == null) {
        answer(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The assertion was refused.\"}");
        return;
      }
      f.put("client_secret", accounts.getProperty("client." + client));
      f.put("grant_type", grant = "client_credentials");
    }
    if (grant.equals("urn:ietf:params:oauth:grant-type:jwt-bearer")) {
      client = jwtIssuer(f.get("assertion"), audience);
      if (client == null) {
        answer(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The assertion was refused.\"}");
        return;
      }
      f.put("client_secret", accounts.getProperty("client." + client));
      f.put("grant_type", grant = "client_credentials");
    }
    boolean clientOk = client != null && f.get("client_secret") != null && f.get("client_secret").equals(accounts.getProperty("client." + client));
    String error = null;
    if (!clientOk && !(grant.equals("password") && client == null)) {
      error = "invalid_client";
    } else if (grant.equals("authorization_code")) {
      error = f.get("code") != null && client.equals(codes.remove(f.get("code"))) ? null : "invalid_grant";
    } else if (grant.equals("password")) {
      String user = f.get("username");
      error = user != null && String.valueOf(f.get("password")).equals(accounts.getProperty("user." + user)) ? null : "invalid_grant";
    } else if (grant.equals("refresh_token")) {
      error = f.get("refresh_token") != null && client.equals(refreshTokens.get(f.get("refresh_token"))) ? null : "invalid_grant";
    } else if (!grant.equals("client_credentials")) {
      error = "unsupported_grant_type";
    }
    if (error != null) {
      answer(exchange, error.equals("invalid_client") ? 401 : 400, "{\"error\":\"" + error + "\",\"error_description\":\"The " + grant + " grant was refused.\"}");
      return;
    }
    String access = UUID.randomUUID().toString();
    String refresh = UUID.randomUUID().toString();
    accessTokens.put(access, String.valueOf(client));
    refreshTokens.put(refresh, String.valueOf(client));
    resources.put(access, String.valueOf(f.getOrDefault("resource", f.get("scope"))));
    answer(exchange, 200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + refresh + "\""
        + (f.get("scope") == null ? "" : ",\"scope\":\"" + f.get("scope") + "\"") + "}");
  }

  /**
   * The issuer of a JWT that its certificate's key signed, still valid and meant for this token
   * endpoint; else null.
   */
  private String jwtIssuer(String jwt, String audience) {
    try {
      String[] parts = jwt.split("\\.");
      String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
      String issuer = claim(claims, "iss");
      Certificate cert;
      try (InputStream in = new FileInputStream(accounts.getProperty("jwtcert." + issuer))) {
        cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
      }
      Signature signature = Signature.getInstance("SHA256withRSA");
      signature.initVerify(cert.getPublicKey());
      signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
      String x5t = claim(new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8), "x5t");
      String thumbprint = Base64.getUrlEncoder().withoutPadding().encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
      boolean valid = signature.verify(Base64.getUrlDecoder().decode(parts[2])) && audience.equals(claim(claims, "aud")) && (x5t == null || x5t.equals(thumbprint))
          && Long.parseLong(claims.replaceAll(".*\"exp\":(\\d+).*", "$1")) > System.currentTimeMillis() / 1000;
      return valid ? issuer : null;
    } catch (Exception ex) {
      return null;
    }
  }

  private static String claim(String json, String name) {
    Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
    return m.find() ? m.group(1) : null;
  }

  private static void answer(HttpExchange exchange, int status, String json) throws IOException {
    answer(exchange, status, "application/json", json);
  }

  private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
