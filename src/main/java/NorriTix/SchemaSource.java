package NorriTix;

/**
 * Marks a schema module that is a source of schemas.
 */
interface SchemaSource {
}
