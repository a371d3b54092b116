package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
    String url = in.getAttr("baseurl") + (path.startsWith("/") ? "" : "/") + path + "?op=" + operation.getOp();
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
    try {
      HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
      con.setRequestMethod(method);
      if (!StringUtils.isNullOrEmpty(token)) {
        con.setRequestProperty("Authorization", token.startsWith("Bearer ") ? token : "Bearer " + token);
      }
      if (bytes != null) {
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/octet-stream");
        con.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = con.getOutputStream()) {
          out.write(bytes);
        }
      }
      int code = con.getResponseCode();
      InputStream stream = code >= 300 ? con.getErrorStream() : con.getInputStream();
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      if (stream != null) {
        try (InputStream s = stream) {
          s.transferTo(b);
        }
      }
      if (code >= 300) {
        throw new RSBException(String.valueOf(code), "WebHDFS " + method + " " + url + " failed: " + code + " " + b.toString(StandardCharsets.UTF_8));
      }
      return b.toByteArray();
    } catch (IOException ex) {
      throw new RSBException("WebHDFS", "WebHDFS " + method + " " + url + " failed: " + StringUtils.describe(ex), ex);
    }
  }

  @Override
  public String info() {
    return "<api:info title=\"WebHdfsCommand\" desc=\"Sends a WebHDFS operation.\"/>";
  }
}
