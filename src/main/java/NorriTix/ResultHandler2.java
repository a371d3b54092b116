package NorriTix;

/**
 * Callback interface used for the writing of tabular values.
 */
public interface ResultHandler2
{
    /**
     * Sets the boolean[] mask of null flags for the given index.
    */
    void setNullFlags(int index, boolean[] bool);

    /**
     * Sets the current row count.
    */
    void setRowCount(int rowCount);

    /**
     * Writes a named value with the given size and hint.
    */
    void setNamedValues(String attrName, int attrSize, int attrHint, String value, boolean[] isCharDataType);

    /**
     * Writes the given string values.
    */
    void setStringValues(String[] value, boolean[] isCharDataType);

    /**
     * Writes the given binary value.
    */
    void setBlobValues(byte[] data, String colData, long streamContentLength, int columnIndex);
}
