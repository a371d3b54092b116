package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Reads a multipart MIME message (such as a multipart/mixed batch answer): the boundary comes
 * from the Content-Type of the headers set, and each part's content is what follows its own
 * headers. It also composes a multipart message from parts (compose) and splits one read from a
 * stream into parts with their headers (parse(InputStream)); a part's base64 or quoted-printable
 * content is encoded and decoded through TextEncoder.
 */
public class MessageBuilder {
  private String headers = "";
  private String body = "";

  public void setHeaders(String headers) {
    this.headers = headers == null ? "" : headers;
  }

  public void setBody(String body) {
    this.body = body == null ? "" : body;
  }

  public void parse() throws RSBException {
    items.clear();
    int at = headers.toLowerCase().indexOf("boundary=");
    if (at < 0) {
      throw new RSBException("500", "The message names no multipart boundary.");
    }
    String boundary = "--" + headers.substring(at + 9).split("[;\\s]")[0].replace("\"", "");
    String[] pieces = body.split(java.util.regex.Pattern.quote(boundary));
    for (int i = 1; i < pieces.length; i++) {
      String piece = pieces[i];
      if (piece.startsWith("--")) {
        break;
      }
      int start = piece.indexOf("\r\n\r\n");
      Part p = new Part();
      p.data = (start < 0 ? "" : piece.substring(start + 4).replaceAll("\r\n$", "")).getBytes(StandardCharsets.UTF_8);
      items.add(p);
    }
  }

  public int getPartCount() {
    return items.size();
  }

  public String getPart(int index) {
    return new String(items.get(index).data, StandardCharsets.UTF_8);
  }

  private final ArrayList<Part> items = new ArrayList<Part>();
  private final java.util.Hashtable<String, String> settings = new java.util.Hashtable<String, String>();
  private String boundary;
  private String inputBoundary;
  private String encoding;
  private String name = "";
  private byte[] message = new byte[0];

  /**
   * One part of the message and its headers.
   */
  private static class Part {
    String name, fileName, contentType, contentEncoding, contentDisposition, contentId, charset, headers, options, filePath;
    byte[] data = new byte[0];
  }

  /**
   * Sets a "name=value" setting (IncludeHeaders, CharSet, TempFilePath), or returns the value of
   * a name given alone.
   */
  public String config(String setting) {
    int eq = setting.indexOf('=');
    if (eq < 0) {
      return StringUtils.defaultIfEmpty(settings.get(setting.toLowerCase()), "");
    }
    settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1));
    return "";
  }

  public void setBoundary(String boundary) {
    this.boundary = boundary;
  }

  public void setInputBoundary(String boundary) {
    this.inputBoundary = boundary;
  }

  /**
   * The message's content type, multipart/form-data when none is set.
   */
  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public void addPart() {
    items.add(new Part());
  }

  public void setPartData(int i, byte[] data) {
    items.get(i).data = data == null ? new byte[0] : data;
  }

  public void setPartName(int i, String value) {
    items.get(i).name = value;
  }

  public void setPartFileName(int i, String value) {
    items.get(i).fileName = value;
  }

  public void setPartContentType(int i, String value) {
    items.get(i).contentType = value;
  }

  public void setPartContentEncoding(int i, String value) {
    items.get(i).contentEncoding = value;
  }

  public void setPartContentDisposition(int i, String value) {
    items.get(i).contentDisposition = value;
  }

  public void setPartContentId(int i, String value) {
    items.get(i).contentId = value;
  }

  public void setPartCharset(int i, String value) {
    items.get(i).charset = value;
  }

  /**
   * Further header lines of the part, written as given.
   */
  public void setPartHeaders(int i, String value) {
    items.get(i).headers = value;
  }

  public void setPartOptions(int i, String value) {
    items.get(i).options = value;
  }

  /**
   * Writes the parts into the message: the headers name the content type and boundary; the body
   * holds each part's headers and content (begun by the headers when IncludeHeaders is true).
   */
  public void compose() {
    if (StringUtils.isNullOrEmpty(boundary)) {
      boundary = "boundary" + StringUtils.newId().replace("-", "");
    }
    headers = "Content-Type: " + StringUtils.defaultIfEmpty(encoding, "multipart/form-data") + "; boundary=\"" + boundary + "\"";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if ("true".equalsIgnoreCase(config("IncludeHeaders"))) {
      write(out, headers + "\r\n\r\n");
    }
    for (Part p : items) {
      StringBuilder h = new StringBuilder("--").append(boundary).append("\r\n");
      String disposition = StringUtils.defaultIfEmpty(p.contentDisposition, "form-data");
      if (!StringUtils.isNullOrEmpty(p.name)) {
        disposition += "; name=\"" + p.name + "\"";
      }
      if (!StringUtils.isNullOrEmpty(p.fileName)) {
        disposition += "; filename=\"" + p.fileName + "\"";
      }
      h.append("Content-Disposition: ").append(disposition).append("\r\n");
      if (!StringUtils.isNullOrEmpty(p.contentType)) {
        h.append("Content-Type: ").append(p.contentType);
        h.append(StringUtils.isNullOrEmpty(p.charset) ? "" : "; charset=" + p.charset).append("\r\n");
      }
      if (!StringUtils.isNullOrEmpty(p.contentEncoding)) {
        h.append("Content-Transfer-Encoding: ").append(p.contentEncoding).append("\r\n");
      }
      if (!StringUtils.isNullOrEmpty(p.contentId)) {
        h.append("Content-ID: ").append(p.contentId).append("\r\n");
      }
      if (!StringUtils.isNullOrEmpty(p.headers)) {
        h.append(p.headers.trim()).append("\r\n");
      }
      write(out, h.append("\r\n").toString());
      out.writeBytes(code(p.contentEncoding, p.data, true));
      write(out, "\r\n");
    }
    write(out, "--" + boundary + "--\r\n");
    message = out.toByteArray();
  }

  public String getHeaders() {
    return headers;
  }

  public byte[] getBody() {
    return message;
  }

  /**
   * Reads a multipart message from the stream into parts. The boundary is the input boundary when
   * set, else that of headers at the top of the message, else that of its first "--" line. With
   * TempFilePath each part's content is written to a file there.
   */
  public void parse(InputStream stream) {
    items.clear();
    byte[] all;
    try {
      all = stream.readAllBytes();
    } catch (java.io.IOException ex) {
      throw new java.io.UncheckedIOException(ex);
    }
    String text = new String(all, StandardCharsets.ISO_8859_1);
    String b = inputBoundary;
    int top = text.indexOf("\r\n\r\n");
    String head = top < 0 ? "" : text.substring(0, top);
    if (StringUtils.isNullOrEmpty(b) && !head.startsWith("--") && head.toLowerCase().contains("boundary=")) {
      b = param(head, "boundary");
      name = StringUtils.defaultIfEmpty(param(head, "name"), "");
    }
    if (StringUtils.isNullOrEmpty(b)) {
      int s = text.indexOf("--");
      int e = text.indexOf("\r\n", s);
      if (s < 0 || e < 0) {
        throw new IllegalArgumentException("The message names no multipart boundary.");
      }
      b = text.substring(s + 2, e).trim();
    }
    String[] pieces = text.split(java.util.regex.Pattern.quote("--" + b));
    for (int i = 1; i < pieces.length && !pieces[i].startsWith("--"); i++) {
      String piece = pieces[i].startsWith("\r\n") ? pieces[i].substring(2) : pieces[i];
      int end = piece.indexOf("\r\n\r\n");
      Part p = new Part();
      p.headers = end < 0 ? piece : piece.substring(0, end);
      String body = end < 0 ? "" : piece.substring(end + 4);
      body = body.endsWith("\r\n") ? body.substring(0, body.length() - 2) : body;
      String disposition = header(p.headers, "Content-Disposition");
      p.contentDisposition = disposition == null ? null : disposition.split(";")[0].trim();
      p.name = param(disposition, "name");
      p.fileName = param(disposition, "filename");
      String type = header(p.headers, "Content-Type");
      p.contentType = type == null ? null : type.split(";")[0].trim();
      p.charset = StringUtils.defaultIfEmpty(param(type, "charset"), config("CharSet"));
      p.contentEncoding = header(p.headers, "Content-Transfer-Encoding");
      p.contentId = header(p.headers, "Content-ID");
      p.data = code(p.contentEncoding, body.getBytes(StandardCharsets.ISO_8859_1), false);
      String temp = config("TempFilePath");
      if (!StringUtils.isNullOrEmpty(temp)) {
        try {
          java.io.File f = java.io.File.createTempFile("part", ".dat", new java.io.File(temp));
          java.nio.file.Files.write(f.toPath(), p.data);
          p.filePath = f.getPath();
        } catch (java.io.IOException ex) {
          throw new java.io.UncheckedIOException(ex);
        }
      }
      items.add(p);
    }
  }

  /**
   * The name the message's Content-Type gives it, "" when none.
   */
  public String getName() {
    return name;
  }

  public String getPartName(int i) {
    return items.get(i).name;
  }

  public String getPartFileName(int i) {
    return items.get(i).fileName;
  }

  public String getPartContentType(int i) {
    return items.get(i).contentType;
  }

  public String getPartContentEncoding(int i) {
    return items.get(i).contentEncoding;
  }

  public String getPartHeaders(int i) {
    return items.get(i).headers;
  }

  public int getPartSize(int i) {
    return items.get(i).data.length;
  }

  public String getPartContentDisposition(int i) {
    return items.get(i).contentDisposition;
  }

  public String getPartContentId(int i) {
    return items.get(i).contentId;
  }

  public String getPartCharset(int i) {
    return items.get(i).charset;
  }

  public String getPartFilePath(int i) {
    return items.get(i).filePath;
  }

  public byte[] getPartData(int i) {
    return items.get(i).data;
  }

  private static void write(ByteArrayOutputStream out, String text) {
    out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
  }

  /**
   * Data encoded (or decoded) by a part's transfer encoding: base64 or quoted-printable through
   * TextEncoder; others as they are.
   */
  private static byte[] code(String transferEncoding, byte[] data, boolean encode) {
    int format = "base64".equalsIgnoreCase(transferEncoding) ? TextEncoder.BASE_64
        : "quoted-printable".equalsIgnoreCase(transferEncoding) ? TextEncoder.QP : -1;
    if (format < 0) {
      return data;
    }
    TextEncoder coder = new TextEncoder();
    coder.setEncodingCode(format);
    if (encode) {
      coder.setLineEnd("\r\n");
      coder.setData(data);
      coder.flushBuffer();
      return coder.getOutput();
    }
    coder.setOutput(data);
    coder.reset();
    return coder.getData();
  }

  private static String header(String headers, String name) {
    for (String line : headers.split("\r\n")) {
      int colon = line.indexOf(':');
      if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
        return line.substring(colon + 1).trim();
      }
    }
    return null;
  }

  /**
   * The value of a parameter (name=value or name="value") of a header value, null when absent.
   */
  private static String param(String value, String name) {
    if (value == null) {
      return null;
    }
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(value);
    return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
  }
}
