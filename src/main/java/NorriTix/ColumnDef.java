package NorriTix;

/**
 * A column of the result sets DatabaseMetaData gives: its name, display size and SQL type.
 */
public class ColumnDef {
    private final String name;
    private final int size;
    private final int type;

    public ColumnDef(String name, int size, int type) {
        this.name = name;
        this.size = size;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }
}
