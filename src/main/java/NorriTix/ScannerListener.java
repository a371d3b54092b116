package NorriTix;

/**
 * Receives what ScriptScanner finds in a script: text, tags, comments and processing
 * instructions.
 */
public interface ScannerListener {
  void onText(String text);

  /**
   * Text inside an element whose content is data (the info block), which is not run.
   */
  void onIgnored(String text);

  void onTagStart(String fileName, String nodeName, String nodeAttrs, boolean selfClosing);

  void onScriptStart(String fileName);

  void onEndOfFile(int location, String fileName);

  void onError(String text, String[] args);

  /**
   * White space between the tags of script elements.
   */
  void onCode(String text);

  void onComment(String text);

  void onProcessingInstruction(String text);

  void onKnownTag(String fileName, String nodeName);

  void onTagEnd(String fileName, String nodeName, String nodeAttrs, boolean selfClosing);

  void onTagSectionEnd(String fileName, String nodeName);
}
