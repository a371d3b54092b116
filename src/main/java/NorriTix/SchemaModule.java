package NorriTix;

/**
 * A module of a schema: its name and the connection settings it is made with.
 */
class SchemaModule {
  protected final String moduleName;
  protected final ModuleSettings settings;

  public SchemaModule(String moduleName, ModuleSettings settings) {
    this.moduleName = moduleName;
    this.settings = settings;
  }
}
