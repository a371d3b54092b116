package NorriTix;

/**
 * The columns of the indexes of a table MetadataHolder holds, one row an index column.
 */
public class IndexSet extends ColumnMetaList {
  public IndexSet(PrivilegeInfo[] items) {
    super(items);
  }
}
