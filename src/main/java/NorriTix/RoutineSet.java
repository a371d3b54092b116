package NorriTix;

/**
 * The routines (procedures) MetadataHolder holds.
 */
public class RoutineSet extends ProcedureCollection {
  public RoutineSet(ProcedureDescriptor[] items) {
    super(items);
  }
}
