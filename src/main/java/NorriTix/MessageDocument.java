package NorriTix;

/**
 * A composed MIME message: its headers (the Content-Type with the boundary) and its body.
 */
public class MessageDocument {
  private String headers;
  private byte[] body;

  public String getHeaders() {
    return headers;
  }

  public void setHeaders(String headers) {
    this.headers = headers;
  }

  public byte[] getBody() {
    return body;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }
}
