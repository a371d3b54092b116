package NorriTix;

import java.util.logging.Logger;

/**
 * Streams the XML document it is given once: onData receives each piece of it in order (a tag,
 * eventType 1, or the text between tags, eventType 2), then onEnd runs.
 */
abstract class XmlStreamProcessor extends BaseListener {
  private static final Logger LOG = Logger.getLogger("NorriTix.XmlSignature");
  private final DocumentOutput output = new DocumentOutput();
  private long processed;

  /**
   * The arguments (owner and state of the parser framework) are not used.
   */
  protected XmlStreamProcessor(Object owner, Object state) {
  }

  public DocumentOutput getOutput() {
    return output;
  }

  public void process() {
    String text = getInput();
    int start = 0;
    while (start < text.length()) {
      boolean tag = text.charAt(start) == '<';
      int end = tag ? text.indexOf('>', start) + 1 : text.indexOf('<', start);
      if (end <= 0) {
        end = text.length();
      }
      onData(tag ? 1 : 2, text.substring(start, end), null, null, null);
      start = end;
    }
    onEnd();
  }

  protected abstract void onData(int eventType, String content, String name, String namespace, String qualifiedName);

  protected void onEnd() {
    log(processed + " bytes of XML processed.");
  }

  protected void fireProgress(int percent, long bytes) {
    log("Progress " + percent + "%");
  }

  protected void updateProgress(long bytes, int percent) {
    processed += bytes;
  }

  protected void log(String text) {
    LOG.fine(text);
  }

  protected static String formatMessage(String pattern, int n) {
    return pattern.replace("{0}", String.valueOf(n));
  }

  protected static int textLength(String text) {
    return text == null ? 0 : text.length();
  }
}
