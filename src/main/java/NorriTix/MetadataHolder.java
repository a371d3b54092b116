/*
 * Groups column, index, constraint, trigger and routine metadata with a payload that starts as
 * BaseComponent.emptyData.
 */
package NorriTix;

class MetadataHolder {
  public ColumnSet columnInfo = null;
  public IndexSet indexInfo = null;
  public ConstraintSet constraintInfo = null;
  public Pkcs7Loader triggerInfo = null;
  public RoutineSet routineInfo = null;

  public byte[] payload = BaseComponent.emptyData;
}
