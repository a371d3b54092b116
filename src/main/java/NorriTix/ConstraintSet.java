package NorriTix;

/**
 * The key constraints of a table MetadataHolder holds: the rows of the columns of its primary and
 * unique keys.
 */
public class ConstraintSet extends ColumnMetaList {
  public ConstraintSet(PrivilegeInfo[] items) {
    super(items);
  }
}
