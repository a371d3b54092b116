/*
 * Receives the events of a request and its response as callbacks: status, redirect and finish
 * codes, headers, body chunks, text, progress, warnings and log lines. It declares methods only,
 * so each implementer decides what to record. The boolean array parameters give the implementer a
 * slot it can write to.
 */
package NorriTix;

public interface LogSink
{

  public abstract void onWarning(int code, String message);

  public abstract void onTrace(String name, int code, String text);

  public abstract void onInfo(int code, String message);

  public abstract void onStatus(int code);

  public abstract void onRedirect(int code, String location);

  public abstract void onHeader(String name, String value);

  /**
   * The content type of the response, once its header is read.
   */
  public abstract void setContentType(String contentType);

  public abstract void onLog(int level, String message, String logType);

  public abstract void onFlag(String name, boolean[] flags);

  public abstract void onToken(String name, String value, String path, String domain, String expires, boolean secure);

  public abstract void onBodyChunk(byte[] data, String name, String contentType, String encoding, boolean[] cancel);

  public abstract void onText(String text);

  public abstract void onFinish(int code);

  public abstract void onResponseStatus(String version, int code, String description);

  public abstract void onProgress(int direction, long bytes, int percent);
}
