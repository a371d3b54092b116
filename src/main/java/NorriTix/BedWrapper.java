/*
 * Schema module that can also act as a schema source; it only forwards its name and settings to
 * the base.
 */
package NorriTix;

class BedWrapper extends SchemaModule implements SchemaSource {

  public BedWrapper(String moduleName, ModuleSettings connProps) {
    super(moduleName, connProps);
  }
}
