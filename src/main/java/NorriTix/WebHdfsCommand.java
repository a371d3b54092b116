package NorriTix;

import java.nio.charset.StandardCharsets;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Sends one WebHDFS operation: baseurl + Path + ?op=..., with the item's token as a bearer token.
 * The JSON answer's objects at repeatelementxpath (for example /json/FileStatuses/FileStatus) are
 * pushed, one item each, their values as attributes; OPEN pushes the body as "data".
 */
public class WebHdfsCommand implements RSBOperation {
  private final WebHdfs.Operation operation;

  public WebHdfsCommand(WebHdfs.Operation operation) {
    this.operation = operation;
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    RSBItem in = context.getInputItem();
    String path = StringUtils.defaultIfEmpty(in.getAttr("Path"), "/");
    String url = in.getAttr("baseurl") + (path.startsWith("/") ? "" : "/") + StringUtils.encodeUrl(path).replace("%2F", "/") + "?op=" + operation.getOp();
    byte[] body = send(url, operation.getMethod(), in.getAttr("token"), in.getAttr("data") == null ? null : in.getAttr("data").getBytes(StandardCharsets.UTF_8));
    String text = new String(body, StandardCharsets.UTF_8);
    String repeat = in.getAttr("repeatelementxpath");
    if (StringUtils.isNullOrEmpty(repeat)) {
      context.setOutput("data", text);
      context.pushItem();
      return;
    }
    JsonReader reader = new JsonReader();
    reader.setInput(text);
    DocumentNode node = reader.parse();
    String[] steps = StringUtils.split(repeat, true, "/");
    for (int i = 1; i < steps.length && node != null; i++) {
      DocumentNode next = null;
      for (DocumentNode child : node.getChildren()) {
        if (child.getName().equals(steps[i])) {
          next = child;
          break;
        }
      }
      node = next;
    }
    if (node == null) {
      return;
    }
    for (DocumentNode row : node.getType() == DocumentNode.ARRAY ? node.getChildren() : java.util.List.of(node)) {
      for (DocumentNode value : row.getChildren()) {
        if (value.isLeaf()) {
          context.setOutput(value.getName(), value.getText());
        }
      }
      context.pushItem();
    }
  }

  /**
   * The body of the answer; an HTTP error becomes an RSBException with the status as its code.
   */
  static byte[] send(String url, String method, String token, byte[] bytes) throws RSBException {
    HttpRequest.Executor executor = new HttpRequest.Executor();
    executor.setBody(bytes);
    return executor.execute(url, method, token, true);
  }

  @Override
  public String info() {
    return "<api:info title=\"WebHdfsCommand\" desc=\"Sends a WebHDFS operation.\"/>";
  }
}
