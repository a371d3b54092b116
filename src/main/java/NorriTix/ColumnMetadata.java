package NorriTix;

/**
 * Metadata with named properties, kept as name=value pairs.
 */
public interface ColumnMetadata {
    /**
     * The value of the named property, or null.
     */
    String getProperty(String name);

    /**
     * All properties as name=value pairs.
     */
    String[] getValues();
}
