package NorriTix;

/**
 * A scanner listener that takes no action, for reading XML into elements alone (such as an
 * operation's info).
 */
public class ScannerAdapter implements ScannerListener {
  public void onText(String text) {
  }

  public void onIgnored(String text) {
  }

  public void onTagStart(String fileName, String nodeName, String nodeAttrs, boolean selfClosing) {
  }

  public void onScriptStart(String fileName) {
  }

  public void onEndOfFile(int location, String fileName) {
  }

  public void onError(String text, String[] args) {
  }

  public void onCode(String text) {
  }

  public void onComment(String text) {
  }

  public void onProcessingInstruction(String text) {
  }

  public void onKnownTag(String fileName, String nodeName) {
  }

  public void onTagEnd(String fileName, String nodeName, String nodeAttrs, boolean selfClosing) {
  }

  public void onTagSectionEnd(String fileName, String nodeName) {
  }
}
