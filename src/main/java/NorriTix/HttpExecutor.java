package NorriTix;

import java.io.ByteArrayOutputStream;

import rssbus.RSBException;

/**
 * Sends a session's request and returns the response body as text, decoded in the charset its
 * Content-Type names, else UTF-8. It listens to the session for the body's bytes.
 */
public class HttpExecutor implements SourceNode {
  private final ByteArrayOutputStream body = new ByteArrayOutputStream();

  public String get(HttpSession session) throws RSBException {
    return execute(session, "GET");
  }

  public String post(HttpSession session) throws RSBException {
    return execute(session, "POST");
  }

  public String execute(HttpSession session, String method) throws RSBException {
    body.reset();
    errorBody = "";
    session.addListener(this);
    try {
      session.execute(method);
    } catch (RSBException ex) {
      errorBody = session.getErrorText();
      throw ex;
    }
    String type = StringUtils.defaultIfEmpty(session.getResponseHeaders().get("content-type"), "");
    int at = type.toLowerCase().indexOf("charset=");
    String charset = at < 0 ? "utf-8" : type.substring(at + 8).split("[;\\s]")[0].replace("\"", "");
    return ByteUtils.newString(body.toByteArray(), charset);
  }

  public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text) {
    body.write(text, 0, text.length);
  }

  public void onError(int code, String description) {
  }

  public void onConnectionStatus(String event, int code, String description) {
  }

  public void onConnected(int code, String description) {
  }

  public void onDisconnected(int code, String description) {
  }

  public void onHeader(String name, String value) {
  }

  public void onRedirect(String location, boolean[] accept) {
  }

  public void onCertificateInfo(String status, String info, String fingerprint, String certData, String subject, boolean valid) {
  }

  public void onCertificateStatus(String cert, int flag, String algorithm) {
  }

  public void onStartTransfer(int direction) {
  }

  public void onEndTransfer(int direction) {
  }

  public void onSslStatus(String message) {
  }

  public void onServerAuthentication(byte[] certEncoded, String subject, String issuer, String status, boolean[] accept) {
  }

  public void onLog(int level, String message, String logType) {
  }

  /**
   * The bytes of the last response body.
   */
  public byte[] getContent() {
    return body.toByteArray();
  }

  /**
   * The last response body as UTF-8 text.
   */
  public String getResponseBody() {
    return ByteUtils.newString(body.toByteArray(), "utf-8");
  }

  private String errorBody = "";

  /**
   * The body of the last response that failed with an HTTP error ("" when there is none).
   */
  public String getErrorBody() {
    return errorBody;
  }
}
