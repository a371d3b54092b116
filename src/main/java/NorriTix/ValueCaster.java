package NorriTix;

/**
 * Casts a value to the type of the column it is written to (NumberValueCaster).
 */
public interface ValueCaster {
    Object cast(Object value, ColumnSpec column) throws Exception;
}
