package NorriTix;

/**
 * Receives column data per parameter, with every setter keyed by parameter position except one
 * setValue keyed by name, plus the progress events it inherits from ProgressListener.
 */
public interface RowSink extends ProgressListener
{
    void setValue(int param, String value);
    void setValue(String param, int size, String typeName);
    void setName(int param, String name);
    void setFields(int param, String schemaName, String catalogName, String tableName, String columnName);
    void setArray(int param, String length, String value, String tableName, String columnName[]);
    void setBlob(int param, String url, String info, String contentType, long total, int state, byte[] bytes);
    void setTriple(int param, String triple, String namespace, String objectType);
}
