package NorriTix;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for AWS STS (sts.[region.]amazonaws.com) and the EC2 instance metadata service
 * (169.254.169.254), reached as base/HOST/... (ServiceHosts). A JDK HttpServer on this machine.
 * STS: a POST (form) with Action=AssumeRoleWithSAML must carry a SAML response of a trusted
 * identity provider naming the role (see samlError); a GET with Action=GetSessionToken or AssumeRole must be signed (Signature Version 4, checked
 * here against the user's key pair it is given), AssumeRole must name the role it is given and,
 * where the stand-in has an MFA device, SerialNumber and TokenCode must be the device's and its
 * code; the answer is the STS XML with the issued key pair, a new session token and an expiration
 * an hour on. Metadata (IMDSv2): PUT latest/api/token gives a token, which the GETs of
 * latest/meta-data/iam/security-credentials/[ROLE] must carry; they list the role and give its
 * credentials (JSON). Refused requests get 403 with an STS or plain error. The issued key pair is
 * the one a store (s3rver) accepts; the session tokens handed out are kept in issued().
 */
public class AwsStandIn extends StandInServer {
  private static final String METADATA = "/169.254.169.254/latest/";
  private final String accessKey;
  private final String secretKey;
  private final String roleArn;
  private final String mfaSerial;
  private final String mfaCode;
  private final String issuedKey;
  private final String issuedSecret;
  private final String ec2Role = "instance-role";
  private final String metadataToken = UUID.randomUUID().toString();
  private final List<String> issued = new ArrayList<String>();
  private final Map<String, PublicKey> samlProviders = new TreeMap<String, PublicKey>();
  private HttpHandler others;

  public AwsStandIn(String accessKey, String secretKey, String roleArn, String mfaSerial, String mfaCode, String issuedKey, String issuedSecret)
      throws IOException {
    this.accessKey = accessKey;
    this.secretKey = secretKey;
    this.roleArn = roleArn;
    this.mfaSerial = mfaSerial;
    this.mfaCode = mfaCode;
    this.issuedKey = issuedKey;
    this.issuedSecret = issuedSecret;
  }

  /**
   * The session tokens handed out so far, STS's and the metadata service's.
   */
  public synchronized List<String> issued() {
    return new ArrayList<String>(issued);
  }

  private synchronized String newSessionToken() {
    String token = "FQoG" + UUID.randomUUID().toString().replace("-", "");
    issued.add(token);
    return token;
  }

  @Override
  protected void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getRawPath();
    if (path.startsWith(METADATA)) {
      metadata(ex, path.substring(METADATA.length()));
      return;
    }
    String host = path.substring(1, path.indexOf('/', 1) < 0 ? path.length() : path.indexOf('/', 1));
    if (!host.matches("sts\\.([a-z0-9-]+\\.)?amazonaws\\.com(\\.cn)?") && others != null) {
      others.handle(ex);
      return;
    }
    if (!host.matches("sts\\.([a-z0-9-]+\\.)?amazonaws\\.com(\\.cn)?")) {
      send(ex, 404, "text/plain", "No such host here: " + host);
      return;
    }
    Map<String, String> q = new TreeMap<String, String>();
    byte[] posted = ex.getRequestBody().readAllBytes();
    String raw = ex.getRequestMethod().equals("POST") ? new String(posted, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
    for (String part : raw == null ? new String[0] : raw.split("&")) {
      int eq = part.indexOf('=');
      q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8),
          eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
    }
    String action = q.getOrDefault("Action", "");
    boolean saml = action.equals("AssumeRoleWithSAML");
    String refused = saml ? samlError(q) : signatureError(ex, host, path.substring(host.length() + 1), q, posted);
    if (refused == null && mfaSerial != null && (action.equals("GetSessionToken") || q.containsKey("SerialNumber"))
        && !(mfaSerial.equals(q.get("SerialNumber")) && mfaCode.equals(q.get("TokenCode")))) {
      refused = "MultiFactorAuthentication failed with invalid MFA one time pass code.";
    }
    if (refused == null && action.equals("AssumeRole") && !roleArn.equals(q.get("RoleArn"))) {
      refused = "User is not authorized to perform: sts:AssumeRole on resource: " + q.get("RoleArn");
    }
    if (refused == null && !action.equals("GetSessionToken") && !action.equals("AssumeRole") && !saml) {
      refused = "Could not find operation " + action;
    }
    if (refused != null) {
      send(ex, 403, "text/xml", "<ErrorResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><Error><Type>Sender</Type><Code>AccessDenied</Code><Message>"
          + refused + "</Message></Error></ErrorResponse>");
      return;
    }
    String expiration = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(saml ? ChronoUnit.SECONDS : ChronoUnit.MILLIS).toString();
    if (expiration.indexOf('.') < 0 && !saml) {
      expiration = expiration.replace("Z", ".000Z");
    }
    String credentials = "<Credentials><AccessKeyId>" + issuedKey + "</AccessKeyId><SecretAccessKey>" + issuedSecret + "</SecretAccessKey><SessionToken>"
        + newSessionToken() + "</SessionToken><Expiration>" + expiration + "</Expiration></Credentials>";
    send(ex, 200, "text/xml", "<" + action + "Response xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><" + action + "Result>" + credentials
        + (action.equals("AssumeRole") ? "<AssumedRoleUser><Arn>" + roleArn + "/" + q.get("RoleSessionName") + "</Arn></AssumedRoleUser>" : "")
        + (saml ? "<AssumedRoleUser><Arn>" + q.get("RoleArn") + "</Arn></AssumedRoleUser><Audience>https://signin.aws.amazon.com/saml</Audience>" : "")
        + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></" + action + "Response>");
  }

  private void metadata(HttpExchange ex, String rest) throws IOException {
    if (ex.getRequestMethod().equals("PUT") && rest.equals("api/token")) {
      boolean ttl = ex.getRequestHeaders().getFirst("X-aws-ec2-metadata-token-ttl-seconds") != null;
      send(ex, ttl ? 200 : 400, "text/plain", ttl ? metadataToken : "Missing the token's lifetime.");
      return;
    }
    if (!metadataToken.equals(ex.getRequestHeaders().getFirst("X-aws-ec2-metadata-token"))) {
      send(ex, 401, "text/plain", "Unauthorized");
    } else if (rest.equals("meta-data/iam/security-credentials/")) {
      send(ex, 200, "text/plain", ec2Role);
    } else if (rest.equals("meta-data/iam/security-credentials/" + ec2Role)) {
      String expiration = Instant.now().plus(6, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString();
      send(ex, 200, "application/json", "{\"Code\":\"Success\",\"LastUpdated\":\"" + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "\",\"Type\":\"AWS-HMAC\","
          + "\"AccessKeyId\":\"" + issuedKey + "\",\"SecretAccessKey\":\"" + issuedSecret + "\",\"Token\":\"" + newSessionToken() + "\",\"Expiration\":\""
          + expiration + "\"}");
    } else {
      send(ex, 404, "text/plain", "Not Found");
    }
  }

  /**
   * Why the request's Signature Version 4 is not the user's key's over the request as it was
   * meant for the host, or null when it is.
   */
  private String signatureError(HttpExchange ex, String host, String path, Map<String, String> q, byte[] posted) {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    String date = ex.getRequestHeaders().getFirst("x-amz-date");
    if (auth == null || date == null || !auth.startsWith("AWS4-HMAC-SHA256 ")) {
      return "Request is missing Authentication Token";
    }
    Map<String, String> parts = new TreeMap<String, String>();
    for (String part : auth.substring(17).split(",")) {
      int eq = part.indexOf('=');
      parts.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
    }
    String[] scope = parts.getOrDefault("Credential", "").split("/");
    if (scope.length != 5 || !scope[0].equals(accessKey)) {
      return "The security token included in the request is invalid.";
    }
    try {
      StringBuilder canonical = new StringBuilder(ex.getRequestMethod()).append('\n').append(path.isEmpty() ? "/" : path).append('\n');
      String sep = "";
      for (Map.Entry<String, String> p : q.entrySet()) {
        canonical.append(sep).append(encode(p.getKey())).append('=').append(encode(p.getValue()));
        sep = "&";
      }
      canonical.append('\n');
      String signed = parts.getOrDefault("SignedHeaders", "");
      for (String name : signed.split(";")) {
        String value = name.equals("host") ? host : ex.getRequestHeaders().getFirst(name);
        canonical.append(name).append(':').append(value == null ? "" : value.trim()).append('\n');
      }
      canonical.append('\n').append(signed).append('\n').append(hex(MessageDigest.getInstance("SHA-256").digest(posted)));
      String toSign = "AWS4-HMAC-SHA256\n" + date + "\n" + scope[1] + "/" + scope[2] + "/" + scope[3] + "/" + scope[4] + "\n"
          + hex(MessageDigest.getInstance("SHA-256").digest(canonical.toString().getBytes(StandardCharsets.UTF_8)));
      byte[] key = ("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8);
      for (String step : new String[] { scope[1], scope[2], scope[3], scope[4], toSign }) {
        key = hmac(key, step);
      }
      return hex(key).equals(parts.get("Signature")) ? null : "The request signature we calculated does not match the signature you provided.";
    } catch (Exception e) {
      return e.toString();
    }
  }

  /**
   * Hands the requests for other hosts (base/HOST/..., such as an identity provider's API) to the
   * handler.
   */
  public void serveOtherHosts(HttpHandler handler) {
    others = handler;
  }

  /**
   * Trusts the SAML identity provider of the ARN (arn:aws:iam::ACCOUNT:saml-provider/NAME) whose
   * assertions the key verifies, for AssumeRoleWithSAML.
   */
  public synchronized void trustSamlProvider(String principalArn, PublicKey key) {
    samlProviders.put(principalArn, key);
  }

  /**
   * Why an AssumeRoleWithSAML request is refused, or null: the SAMLAssertion (a base64 SAML
   * response) must hold an Assertion signed (SignatureValue, SHA256withRSA over the Assertion
   * element as it stands) by the trusted provider PrincipalArn names, for the audience
   * urn:amazon:webservices, not expired, whose Role attribute lists the pair of PrincipalArn and
   * RoleArn.
   */
  private synchronized String samlError(Map<String, String> q) {
    PublicKey key = samlProviders.get(q.getOrDefault("PrincipalArn", ""));
    if (key == null) {
      return "No SAML identity provider is trusted under " + q.get("PrincipalArn");
    }
    try {
      String response = new String(Base64.getMimeDecoder().decode(q.getOrDefault("SAMLAssertion", "")), StandardCharsets.UTF_8);
      int start = response.indexOf("<Assertion ");
      int end = response.indexOf("</Assertion>");
      Matcher sig = Pattern.compile("<ds:SignatureValue>([^<]*)</ds:SignatureValue>").matcher(response);
      if (start < 0 || end < 0 || !sig.find()) {
        return "Invalid SAML response: no signed assertion.";
      }
      String assertion = response.substring(start, end + 12);
      Signature verifier = Signature.getInstance("SHA256withRSA");
      verifier.initVerify(key);
      verifier.update(assertion.getBytes(StandardCharsets.UTF_8));
      if (!verifier.verify(Base64.getDecoder().decode(sig.group(1)))) {
        return "Invalid SAML response: the signature does not verify.";
      }
      Matcher until = Pattern.compile("NotOnOrAfter=\"([^\"]+)\"").matcher(assertion);
      if (!until.find() || Instant.parse(until.group(1)).isBefore(Instant.now())) {
        return "Invalid SAML response: the assertion has expired.";
      }
      if (!assertion.contains("<Audience>urn:amazon:webservices</Audience>")) {
        return "Invalid SAML response: the audience is not urn:amazon:webservices.";
      }
      String pair1 = q.get("PrincipalArn") + "," + q.get("RoleArn");
      String pair2 = q.get("RoleArn") + "," + q.get("PrincipalArn");
      if (!assertion.contains(">" + pair1 + "<") && !assertion.contains(">" + pair2 + "<")) {
        return "Not authorized to perform sts:AssumeRoleWithSAML on " + q.get("RoleArn");
      }
      return null;
    } catch (Exception e) {
      return "Invalid SAML response: " + e;
    }
  }

  private static byte[] hmac(byte[] key, String text) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
  }

  private static String hex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      sb.append(String.format("%02x", b & 0xff));
    }
    return sb.toString();
  }

  private static String encode(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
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
