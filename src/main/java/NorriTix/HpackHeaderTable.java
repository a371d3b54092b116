/*
 * Holds an HPACK-style header table: a fixed list of predefined name/value pairs, followed by
 * dynamically added pairs. reset lays out index 0 as an empty placeholder, indices 1 to 61 as the
 * predefined pairs, and index 62 onward as dynamic entries. The newest dynamic entry is always at
 * 62. add and evictTo keep size as the running total of dynamic entry sizes, and the lookups
 * return the first matching index.
 */
package NorriTix;

import java.util.Vector;

class HpackHeaderTable {
  /**
   * Raw Vector of HeaderField; every read casts back to HeaderField.
   */
  private Vector entries = new Vector();
  /**
   * Counts only dynamically added entries, each as name length plus value length plus 32.
   */
  private int size = 0;

  HpackHeaderTable() {
    reset();
  }

  /**
   * Also run by the constructor, so a fresh table already has its 62 initial elements.
   */
  public void reset() {
    size = 0;
    entries.clear();

    // Initialize with predefined entries.
    entries.add(new HeaderField("", ""));
    // The empty pair added first sits at index 0, so these predefined pairs occupy indices 1 to
    // 61, and dynamic entries start at 62.
    entries.add(new HeaderField(":authority", ""));
    entries.add(new HeaderField(":method", "GET"));
    entries.add(new HeaderField(":method", "POST"));
    entries.add(new HeaderField(":path", "/"));
    entries.add(new HeaderField(":path", "/index.html"));
    entries.add(new HeaderField(":scheme", "http"));
    entries.add(new HeaderField(":scheme", "https"));
    entries.add(new HeaderField(":status", "200"));
    entries.add(new HeaderField(":status", "204"));
    entries.add(new HeaderField(":status", "206"));
    entries.add(new HeaderField(":status", "304"));
    entries.add(new HeaderField(":status", "400"));
    entries.add(new HeaderField(":status", "404"));
    entries.add(new HeaderField(":status", "500"));
    entries.add(new HeaderField("accept-charset", ""));
    entries.add(new HeaderField("accept-encoding", "gzip, deflate"));
    entries.add(new HeaderField("accept-language", ""));
    entries.add(new HeaderField("accept-ranges", ""));
    entries.add(new HeaderField("accept", ""));
    entries.add(new HeaderField("access-control-allow-origin", ""));
    entries.add(new HeaderField("age", ""));
    entries.add(new HeaderField("allow", ""));
    entries.add(new HeaderField("authorization", ""));
    entries.add(new HeaderField("cache-control", ""));
    entries.add(new HeaderField("content-disposition", ""));
    entries.add(new HeaderField("content-encoding", ""));
    entries.add(new HeaderField("content-language", ""));
    entries.add(new HeaderField("content-length", ""));
    entries.add(new HeaderField("content-location", ""));
    entries.add(new HeaderField("content-range", ""));
    entries.add(new HeaderField("content-type", ""));
    entries.add(new HeaderField("cookie", ""));
    entries.add(new HeaderField("date", ""));
    entries.add(new HeaderField("etag", ""));
    entries.add(new HeaderField("expect", ""));
    entries.add(new HeaderField("expires", ""));
    entries.add(new HeaderField("from", ""));
    entries.add(new HeaderField("host", ""));
    entries.add(new HeaderField("if-match", ""));
    entries.add(new HeaderField("if-modified-since", ""));
    entries.add(new HeaderField("if-none-match", ""));
    entries.add(new HeaderField("if-range", ""));
    entries.add(new HeaderField("if-unmodified-since", ""));
    entries.add(new HeaderField("last-modified", ""));
    entries.add(new HeaderField("link", ""));
    entries.add(new HeaderField("location", ""));
    entries.add(new HeaderField("max-forwards", ""));
    entries.add(new HeaderField("proxy-authenticate", ""));
    entries.add(new HeaderField("proxy-authorization", ""));
    entries.add(new HeaderField("range", ""));
    entries.add(new HeaderField("referer", ""));
    entries.add(new HeaderField("refresh", ""));
    entries.add(new HeaderField("retry-after", ""));
    entries.add(new HeaderField("server", ""));
    entries.add(new HeaderField("set-cookie", ""));
    entries.add(new HeaderField("strict-transport-security", ""));
    entries.add(new HeaderField("transfer-encoding", ""));
    entries.add(new HeaderField("user-agent", ""));
    entries.add(new HeaderField("vary", ""));
    entries.add(new HeaderField("via", ""));
    entries.add(new HeaderField("www-authenticate", ""));
  }

  public HeaderField getEntry(int index) {
    return (HeaderField) entries.get(index);
  }

  /**
   * Removes from the end of the list, where the oldest dynamic entry sits, until size is at most
   * n. For example, with one added ("x-a", "1") of size 36, evictTo(0) drops it and size returns
   * to 0.
   */
  public void evictTo(int n) {
    while (size > n) {
      int i = entries.size() - 1;
      HeaderField entry = (HeaderField) entries.get(i);
      entries.remove(entry);
      size -= entry.getName().length() + entry.getValue().length() + 32;
    }
  }

  /**
   * Inserting at 62 puts the new pair ahead of older dynamic ones, which shift toward the end.
   * This relies on reset having filled indices 0 to 61. Adding ("x-a", "1") raises size by 1 + 3 +
   * 32 = 36.
   */
  public void add(String name, String value) {
    entries.add(62, new HeaderField(name, value));
    size += name.length() + value.length() + 32;
  }

  /**
   * Skips the index-0 placeholder and needs both name and value to match. Predefined pairs are
   * scanned before dynamic ones; -1 means no match.
   */
  public int indexOfEntry(HeaderField entry) {
    for (int i = 1; i < entries.size(); i++)
      if (((HeaderField) entries.get(i)).getName().equals(entry.getName())
          && ((HeaderField) entries.get(i)).getValue().equals(entry.getValue()))
        return i;

    return -1;
  }

  /**
   * Matches on name only, returning the first index from 1 upward that has that name, or -1.
   */
  public int indexOfName(String value) {
    int name_match = -1;

    for (int i = 1; i < entries.size(); i++)
      if (((HeaderField) entries.get(i)).getName().equals(value))
        return i;

    return name_match;
  }
}
