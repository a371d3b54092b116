package NorriTix;

/**
 * The columns of a table MetadataHolder holds, as a listing gives their definitions.
 */
public class ColumnSet extends ItemList {
  public ColumnSet(ProcedureColumnInfo[] items) {
    super(items);
  }
}
