package NorriTix;

/**
 * A column of a fixed result: its name, size and SQL type.
 */
public class ColumnSpec {
    public final String name;
    public final int size;
    public final int type;
    /**
     * The locale the column's values are written in (NumberValueCaster).
     */
    public String localeName = "";

    public ColumnSpec(String name, int size, int type) {
        this.name = name;
        this.size = size;
        this.type = type;
    }
}
