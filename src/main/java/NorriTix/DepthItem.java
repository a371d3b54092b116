package NorriTix;

import java.util.List;

/**
 * A value of a row that holds a list, one value a depth level: a row expanded level by level
 * (FilteredRowSet.nextDepth) takes its value at each level in turn, until the list runs out.
 */
public class DepthItem extends RowItem {
  private final List<Object> values;
  private int depth;

  public DepthItem(List<Object> values) {
    super(values);
    this.values = values;
  }

  /**
   * The number of levels the value has.
   */
  public int getDepth() {
    return values.size();
  }

  /**
   * The value at the level given, as an item of its own; past the last level the item is
   * exhausted and gives null.
   */
  public RowItem atDepth(int level) {
    depth = level;
    return new RowItem(isExhausted() ? null : values.get(level));
  }

  public boolean isExhausted() {
    return depth >= values.size();
  }
}
