/*
 * Log handler that records the last packet it saw and decides whether that packet matches its
 * filters. It also accumulates written lines in a buffer. accept works with a one-element flag
 * array shared with its caller: it sets the flag only when every non-empty filter matches. It
 * leaves the flag alone when the flag is already set or when all four filters are empty.
 */
package NorriTix;

public class LogCaptureFilter implements LogHandler {
  private StringBuffer buffer = new StringBuffer();
  private byte[] data;

  private String categoryFilter = "";
  private String subcategoryFilter = "";
  private String typeFilter = "";
  private String valueFilter = "";

  private String lastCategory = "";
  private String lastSubcategory = "";
  private String lastType = "";
  private String lastValue = "";

  public LogCaptureFilter() {
  }

  public void reset() {
    buffer = new StringBuffer();
  }

  /**
   * Called when a log packet is written. Can analyze the packet returned as needed.
   */
  @Override
  public void accept(byte[] data, String type, String category, String subcategory, boolean[] filter) {
    // The packet and its labels are stored before any filtering, so they reflect every call,
    // matched or not.
    this.data = data;
    lastType = type;
    lastCategory = category;
    lastSubcategory = subcategory;

    if (filter[0]) return;
    if ((categoryFilter.length() == 0) && (subcategoryFilter.length() == 0) && (typeFilter.length() == 0) && (valueFilter.length() == 0)) return;

    if ((typeFilter.length() != 0) && !typeFilter.equals(type)) return;
    if ((categoryFilter.length() != 0) && !categoryFilter.equals(category)) return;
    if ((subcategoryFilter.length() != 0) && !subcategoryFilter.equals(subcategory)) return;

    // The value check parses the packet. A packet that fails to parse counts as a non-match rather
    // than propagating the error.
    if (valueFilter.length() != 0) {
      try {
        VerificationListener debugInfo = new VerificationListener(data);
        if (!valueFilter.equals(debugInfo.getValue())) return;
      } catch (ArchiveException encVersion) { return; }
    }

    filter[0] = true;
  }

  /**
   * Called when a log item is written.
   */
  @Override
  public void writeLine(String text) {
    // Each line is stored with a CRLF terminator, regardless of the platform line separator.
    buffer.append(text + "\r\n");
  }
}
