package NorriTix;

import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Reads a multipart MIME message (such as a multipart/mixed batch answer): the boundary comes
 * from the Content-Type of the headers set, and each part's content is what follows its own
 * headers.
 */
public class MessageBuilder {
  private String headers = "";
  private String body = "";
  private final ArrayList<String> parts = new ArrayList<String>();

  public void setHeaders(String headers) {
    this.headers = headers == null ? "" : headers;
  }

  public void setBody(String body) {
    this.body = body == null ? "" : body;
  }

  public void parse() throws RSBException {
    parts.clear();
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
      parts.add(start < 0 ? "" : piece.substring(start + 4).replaceAll("\r\n$", ""));
    }
  }

  public int getPartCount() {
    return parts.size();
  }

  public String getPart(int index) {
    return parts.get(index);
  }
}
