/*
 * Holds a column descriptor and its value as given at construction and returns both through the
 * ColumnValuePair getters; nothing changes them afterwards.
 */
package NorriTix;

public class ColumnValueBinding
    implements ColumnValuePair
{
    private ColumnInfo column;
    private AlgorithmParams value;

    public ColumnValueBinding(ColumnInfo column, AlgorithmParams value)
    {
        this.column=column;
        this.value=value;
    }

    @Override
    public ColumnInfo getColumn()
    {
        return column;
    }

    @Override
    public AlgorithmParams getValue()
    {
        return value;
    }

}
