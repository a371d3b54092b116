package NorriTix;

/**
 * The connection settings a schema module is made with.
 */
class ModuleSettings {
}
