package NorriTix;

/**
 * A column with a value for it.
 */
public interface ColumnValuePair {
    ColumnInfo getColumn();

    AlgorithmParams getValue();
}
