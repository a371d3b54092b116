package NorriTix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows a query has read so far, each with its entry: a row marked collectable is done with and
 * is dropped by collect.
 */
public class RowTree {
  private final Map<RowSource, Entry> entries = new LinkedHashMap<RowSource, Entry>();

  public void add(RowSource row) {
    entries.put(row, new Entry());
  }

  public List<RowSource> rows() {
    return new ArrayList<RowSource>(entries.keySet());
  }

  public Entry get(RowSource row) {
    return entries.get(row);
  }

  /**
   * Drops the rows marked collectable.
   */
  public void collect() {
    entries.values().removeIf(e -> e.collectable);
  }

  public static class Entry {
    private boolean collectable;

    public void markCollectable() {
      collectable = true;
    }

    public boolean isCollectable() {
      return collectable;
    }
  }
}
