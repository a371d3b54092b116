package NorriTix;

import rssbus.RSBException;

/**
 * One request of the drive transports (Box, Dropbox, OneDrive): the item's settings with the
 * item's "token" as a Bearer token, a JSON answer read into a tree, or a file's bytes handed to the
 * response handler.
 */
public class DriveRequest {
  private final ConnectionItem request;
  private final HttpSession session;

  public DriveRequest(ConnectionConfig config, String url) throws RSBException {
    request = new ConnectionItem(ItemFactory.create(config.getItem()));
    request.setUrl(url);
    request.setAuthorization("Bearer " + config.getAttr("token"));
    request.setAccept("application/json");
    session = new HttpSession(request);
  }

  public DriveRequest header(String name, String value) throws RSBException {
    request.setHeader(name, value);
    return this;
  }

  /**
   * Sends the method with a body of the content type (none when body is null) and returns the
   * JSON answer's root; an empty answer gives an empty object.
   */
  public DocumentNode json(String method, String contentType, String body) throws RSBException {
    if (body != null) {
      request.setContentType(contentType);
      session.setBody(body);
    }
    String text = new HttpExecutor().execute(session, method);
    JsonReader reader = new JsonReader();
    reader.setInput(StringUtils.isNullOrEmpty(text.trim()) ? "{}" : text);
    return reader.parse();
  }

  /**
   * Sends the method with the bytes as the body, as they are, and returns the JSON answer's root.
   */
  public DocumentNode send(String method, String contentType, byte[] body) throws RSBException {
    request.setContentType(contentType);
    session.setBody(body);
    return json(method, null, null);
  }

  /**
   * Sends the method and hands the response body to the handler.
   */
  public void download(String method, StreamResponseHandler handler) throws RSBException {
    session.setResponseHandler(handler);
    session.execute(method);
  }

  public void abort() {
    session.abort();
  }

  /**
   * The text of the child of the node with the name, or "" when it has none.
   */
  public static String value(DocumentNode node, String name) {
    DocumentNode child = child(node, name);
    return child == null ? "" : child.getText();
  }

  public static DocumentNode child(DocumentNode node, String name) {
    if (node != null) {
      for (DocumentNode c : node.getChildren()) {
        if (c.getName().equals(name)) {
          return c;
        }
      }
    }
    return null;
  }
}
