package NorriTix;

/**
 * A column of a fixed result: its name, size and SQL type.
 */
public class ColumnSpec {
    public final String name;
    public final int size;
    public final int type;

    public ColumnSpec(String name, int size, int type) {
        this.name = name;
        this.size = size;
        this.type = type;
    }
}
