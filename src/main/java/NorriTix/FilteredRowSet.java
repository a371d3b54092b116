package NorriTix;

import java.util.Iterator;

/**
 * Row set that may hold depth items and is expanded one depth level at a time through nextDepth.
 */
class FilteredRowSet extends DataRow implements DepthAware, RowSource {

  private int maxDepth = 0;
  private int currentDepth = 0;

  private boolean hasDepthItems;

  public FilteredRowSet(boolean byRef, String tableName, TableSchema gf, int alias[], int ip[]) {
    super(tableName, gf, byRef, alias, ip);
  }

  protected FilteredRowSet(String n, TableSchema gf) {
    super(n, gf);
  }

  /**
   * Adds an item to this row and keeps track of the deepest depth item seen.
   *
   * @param item The <see cref="RowItem"/> item to add.
   */
  @Override
  public void addItem(RowItem item) {
    super.addItem(item);

    if (item instanceof DepthItem) {
      this.hasDepthItems = true;

      DepthItem depthItem = (DepthItem) item;
      int depth = depthItem.getDepth();
      // maxDepth keeps the largest depth of any depth item added.
      if (this.maxDepth < depth) {
        this.maxDepth = depth;
      }
    }
  }

  /**
   * <p>Adds a mapping between the calculated column and all the source columns.</p>
   *
   * @param ffgf The parent <see cref="ColumnRef"/> table.
   * @param c    The <see cref="ColumnRef"/> calculation.
   */
  @Override
  public void mapColumn(ColumnRef ffgf, ColumnRef c) {
    super.mapColumn(ffgf, c);
    // A DepthColumn mapping also counts as depth content, even with no depth item added.
    hasDepthItems |= (c instanceof DepthColumn);
  }

  /**
   * <p>Determines whether the query involves a depth item calculation.</p>
   *
   * @return Returns true if a depth item or a <see cref="DepthColumn"/> was added, otherwise false.
   */
  @Override
  public boolean hasDepthItems() {
    return hasDepthItems;
  }

  /**
   * <p>Returns a new rowset expanded to the next depth level, until the deepest rows are returned.</p>
   *
   * @param reset When true it resets the depth level to the beginning
   * @return A <see cref="FilteredRowSet"/>, or null when no depth level is left.
   */
  @Override
  public RowSource nextDepth(boolean reset) {
    // Without depth items, a reset call returns this row set and a call without reset returns
    // null.
    if (!hasDepthItems()) {
      return reset ? this : null;
    }

    if (reset) {
      currentDepth = 0;
    }

    // All levels up to maxDepth are done; with maxDepth 0 this always returns null.
    if (currentDepth >= this.maxDepth) {
      return null;
    }

    //The rowset needs no copy when there is only one depth level.
    boolean copy = maxDepth > 1;
    // With maxDepth 1 this row set itself is returned; its depth items are advanced but nothing is
    // added to it.
    FilteredRowSet target = copy ? (FilteredRowSet) create(isByRef(),
        getTableName(), getSchema(), getAliases(), getIndexes()) : this;
    FilteredRowSet rowSet;
    while (true) {
      rowSet = target;
      if (copy) {
        rowSet.clear();
      }
      Iterator iter = iterator();
      while (iter.hasNext()) {
        RowItem item = (RowItem) iter.next();
        if (item instanceof DepthItem) {
          DepthItem depthItem = (DepthItem) item;
          item = depthItem.atDepth(currentDepth);

          // An exhausted depth item drops this level; if levels remain the loop tries the next
          // one, otherwise null is returned.
          if (depthItem.isExhausted()) {
            //stop filling this rowset, don't add any remaining rows to it
            //as we have reached ends of depth limited items.
            rowSet = null;
            break;
          }
        }

        if (copy) {
          rowSet.addItem(item);
        }
      }

      currentDepth++;

      if (currentDepth < maxDepth) {
        if (rowSet == null) {
          //progress to the next level
          continue;
        }
      }

      break;
    }

    return rowSet;
  }

  /**
   * <p>Marks each row of the tree that holds an exhausted depth item for collection.</p>
   *
   * @param rs The <see cref="RowTree"/> whose rows are checked.
   */
  @Override
  public void collectRows(RowTree rs) {
    if (rs != null && hasDepthItems()) {
      for (RowSource line : rs.rows()) {

        for (RowItem item : line) {
          if (item instanceof DepthItem) {
            DepthItem depthItem = (DepthItem) item;
            if (depthItem.isExhausted()) {
              // One exhausted depth item marks the whole row; the break skips the row's other
              // items.
              rs.get(line).markCollectable();
              break;
            }
          }
        }

      }
    }
  }
}
