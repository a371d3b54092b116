package NorriTix;

/**
 * A table as the metadata lists it (ItemKey): its name and the attributes its script sets.
 */
public interface TableInfo extends ColumnMetadata {
    /**
     * The table's name.
     */
    String getFolderPath();
}
