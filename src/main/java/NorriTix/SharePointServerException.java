package NorriTix;

import rssbus.RSBException;

/**
 * An error the server answered with. As a retry rule it holds the path and value that identify
 * the answer, whether the value must equal the text there or only be contained in it, and how
 * often and after how many seconds to try again.
 */
public class SharePointServerException extends RSBException {
  private String path;
  private String value;
  private String matchMode = "EQUALS";
  private int maxRetries = -1;
  private int waitTime = -1;

  public SharePointServerException(String message) {
    super("500", message);
  }

  public SharePointServerException(String code, String message) {
    super(code, message);
  }

  public SharePointServerException(Throwable cause) {
    super("500", StringUtils.describe(cause), cause);
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * EQUALS or CONTAINS.
   */
  public String getMatchMode() {
    return matchMode;
  }

  public void setMatchMode(String matchMode) {
    this.matchMode = matchMode;
  }

  public int getMaxRetries() {
    return maxRetries;
  }

  public void setMaxRetries(int maxRetries) {
    this.maxRetries = maxRetries;
  }

  public int getWaitTime() {
    return waitTime;
  }

  public void setWaitTime(int waitTime) {
    this.waitTime = waitTime;
  }
}
