package NorriTix;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the identity providers that sign users in to AWS with SAML, on a JDK HttpServer
 * on this machine (reached through SSOLoginURL / SSOExchangeUrl). Each user has a password and
 * the role pairs ("principal ARN,role ARN") the assertion names. Okta: POST /api/v1/authn (JSON
 * username, password) gives a one-time sessionToken, or 401 E0000004; GET
 * /home/amazon_aws/APP/272?onetimetoken=T gives the SAML form. ADFS: POST
 * /adfs/ls/IdpInitiatedSignOn.aspx?loginToRp=urn:amazon:webservices (UserName, Password) gives the
 * SAML form, or the sign-in page with its errorText. PingFederate: GET /idp/startSSO.ping gives a
 * login form and a PF cookie; its POST (pf.username, pf.pass, with the cookie) gives the SAML form,
 * or the login form again. OneLogin (api.REGION.onelogin.com, through AwsStandIn.serveOtherHosts):
 * POST auth/oauth2/v2/token with the API client's Basic credentials and grant_type
 * client_credentials gives an access token; POST api/2/saml_assertion with it (bearer) and JSON
 * username_or_email, password, app_id, subdomain gives {"data": SAML response}, or 401 "Authentication
 * Failed: Invalid user credentials". The SAML response holds an Assertion (audience urn:amazon:webservices,
 * five minutes, RoleSessionName and Role attributes) signed with the stand-in's RSA key
 * (SignatureValue after it, SHA256withRSA over the Assertion element as written); publicKey()
 * gives the key STS (AwsStandIn.trustSamlProvider) checks it with.
 */
public class SsoStandIn extends StandInServer {
  private final KeyPair keys;
  private final Map<String, String> passwords = new HashMap<String, String>();
  private final Map<String, String[]> roles = new HashMap<String, String[]>();
  private final Map<String, String> tokens = new HashMap<String, String>();
  private String oneLoginClient = "";

  public SsoStandIn() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    keys = generator.generateKeyPair();
  }

  public synchronized void addUser(String user, String password, String... rolePairs) {
    passwords.put(user, password);
    roles.put(user, rolePairs);
  }

  /**
   * The API client (id and secret) OneLogin's token endpoint takes.
   */
  public synchronized void setOneLoginClient(String id, String secret) {
    oneLoginClient = id + ":" + secret;
  }

  public PublicKey publicKey() {
    return keys.getPublic();
  }

  /**
   * Answers a request; public so that the server ServiceHosts points at (AwsStandIn) hands on
   * OneLogin's API (/api.REGION.onelogin.com/...).
   */
  @Override
  protected synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Map<String, String> form = parse(ex.getRequestMethod().equals("POST") ? body : ex.getRequestURI().getRawQuery());
    Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
    if (path.equals("/api/v1/authn")) {
      String user = json(body, "username");
      if (!signedIn(user, json(body, "password"))) {
        send(ex, 401, "application/json", "{\"errorCode\":\"E0000004\",\"errorSummary\":\"Authentication failed\",\"errorId\":\"" + UUID.randomUUID() + "\"}");
        return;
      }
      String token = UUID.randomUUID().toString();
      tokens.put(token, user);
      send(ex, 200, "application/json", "{\"expiresAt\":\"" + Instant.now().plus(5, ChronoUnit.MINUTES) + "\",\"status\":\"SUCCESS\",\"sessionToken\":\"" + token + "\"}");
    } else if (path.matches("/api\\.[a-z]+\\.onelogin\\.com/auth/oauth2/v2/token")) {
      String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
      boolean client = auth.startsWith("Basic ") && new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).equals(oneLoginClient);
      if (!client || !"client_credentials".equals(json(body, "grant_type"))) {
        send(ex, 401, "application/json", "{\"status\":{\"error\":true,\"code\":401,\"type\":\"Unauthorized\",\"message\":\"Authentication Failure\"}}");
        return;
      }
      String token = UUID.randomUUID().toString().replace("-", "");
      tokens.put("bearer " + token, "");
      send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":36000}");
    } else if (path.matches("/api\\.[a-z]+\\.onelogin\\.com/api/2/saml_assertion")) {
      String user = json(body, "username_or_email");
      if (!tokens.containsKey(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).toLowerCase().replaceFirst("^bearer ", "bearer "))) {
        send(ex, 401, "application/json", "{\"statusCode\":401,\"name\":\"Unauthorized\",\"message\":\"Authentication Failure\"}");
      } else if (!signedIn(user, json(body, "password")) || json(body, "app_id") == null || json(body, "subdomain") == null) {
        send(ex, 401, "application/json", "{\"statusCode\":401,\"name\":\"Unauthorized\",\"message\":\"Authentication Failed: Invalid user credentials\"}");
      } else {
        send(ex, 200, "application/json", "{\"data\":\"" + samlResponse(user) + "\",\"message\":\"Success\"}");
      }
    } else if (path.matches("/home/amazon_aws/[^/]+/272")) {
      String user = tokens.remove(query.getOrDefault("onetimetoken", ""));
      send(ex, user == null ? 403 : 200, "text/html", user == null ? "<html><body>Invalid session token.</body></html>" : samlForm(user));
    } else if (path.equals("/adfs/ls/IdpInitiatedSignOn.aspx") && ex.getRequestMethod().equals("POST")) {
      String user = form.get("UserName");
      boolean known = "urn:amazon:webservices".equals(query.get("loginToRp"));
      send(ex, 200, "text/html", known && signedIn(user, form.get("Password")) ? samlForm(user)
          : "<html><body><form method=\"post\"><span id=\"errorText\" class=\"error\">" + (known ? "Incorrect user ID or password. Type the correct user ID and password, and try again."
              : "MSIS7012: An error occurred while processing the request.") + "</span></form></body></html>");
    } else if (path.equals("/idp/startSSO.ping") && ex.getRequestMethod().equals("GET")) {
      String session = UUID.randomUUID().toString();
      tokens.put(session, "");
      ex.getResponseHeaders().add("Set-Cookie", "PF=" + session + "; Path=/");
      send(ex, 200, "text/html", "<html><body><form method=\"POST\" action=\"/idp/" + session.substring(0, 5) + "/resumeSAML20/idp/startSSO.ping\">"
          + "<input name=\"pf.username\"/><input type=\"password\" name=\"pf.pass\"/></form></body></html>");
    } else if (path.matches("/idp/[^/]+/resumeSAML20/idp/startSSO.ping")) {
      String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
      Matcher pf = Pattern.compile("PF=([^;]+)").matcher(cookie);
      String user = form.get("pf.username");
      if (!pf.find() || tokens.remove(pf.group(1)) == null) {
        send(ex, 400, "text/html", "<html><body>No PingFederate session.</body></html>");
      } else {
        send(ex, 200, "text/html", signedIn(user, form.get("pf.pass")) ? samlForm(user)
            : "<html><body><div class=\"ping-error\">We didn't recognize the username or password you entered.</div></body></html>");
      }
    } else {
      send(ex, 404, "text/plain", "Not Found");
    }
  }

  private boolean signedIn(String user, String password) {
    return user != null && password != null && password.equals(passwords.get(user));
  }

  /**
   * The page that posts the user's signed SAML response on to AWS.
   */
  private String samlForm(String user) throws IOException {
    return "<html><body><form method=\"POST\" name=\"hiddenform\" action=\"https://signin.aws.amazon.com/saml\"><input type=\"hidden\" name=\"SAMLResponse\" value=\""
        + samlResponse(user) + "\"/></form></body></html>";
  }

  /**
   * The user's signed SAML response, base64 (what Azure AD's SAML 2 token exchange hands a
   * connection as its OAuthAccessToken).
   */
  public synchronized String samlResponse(String user) throws IOException {
    Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    StringBuilder values = new StringBuilder();
    for (String pair : roles.get(user)) {
      values.append("<AttributeValue>").append(pair).append("</AttributeValue>");
    }
    String assertion = "<Assertion xmlns=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_" + UUID.randomUUID() + "\" IssueInstant=\"" + now + "\" Version=\"2.0\">"
        + "<Issuer>http://127.0.0.1:" + server.getAddress().getPort() + "/</Issuer><Subject><NameID>" + user + "</NameID></Subject>"
        + "<Conditions NotBefore=\"" + now + "\" NotOnOrAfter=\"" + now.plus(5, ChronoUnit.MINUTES) + "\"><AudienceRestriction><Audience>urn:amazon:webservices</Audience>"
        + "</AudienceRestriction></Conditions><AttributeStatement><Attribute Name=\"https://aws.amazon.com/SAML/Attributes/RoleSessionName\"><AttributeValue>" + user
        + "</AttributeValue></Attribute><Attribute Name=\"https://aws.amazon.com/SAML/Attributes/Role\">" + values + "</Attribute></AttributeStatement></Assertion>";
    try {
      Signature signer = Signature.getInstance("SHA256withRSA");
      signer.initSign(keys.getPrivate());
      signer.update(assertion.getBytes(StandardCharsets.UTF_8));
      String response = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\" IssueInstant=\"" + now
          + "\" Destination=\"https://signin.aws.amazon.com/saml\"><samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
          + assertion + "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:SignatureValue>" + Base64.getEncoder().encodeToString(signer.sign())
          + "</ds:SignatureValue></ds:Signature></samlp:Response>";
      return Base64.getEncoder().encodeToString(response.getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  private static String json(String body, String name) {
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
    return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
  }

  private static Map<String, String> parse(String raw) {
    Map<String, String> q = new HashMap<String, String>();
    for (String part : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
      int eq = part.indexOf('=');
      q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
          eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return q;
  }

  private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }
}
