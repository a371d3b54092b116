package NorriTix;

import java.sql.Types;

/**
 * A column of a metadata cache table: its name, its position in the rows a ColumnsMapper writes
 * and reads (key), its SQL type and its size.
 */
public class ColumnDef3 {
    public final String name;
    public final int key;
    public final int type;
    public final int size;

    /**
     * A text column of up to 255 characters.
     */
    public ColumnDef3(String name, int key) {
        this(name, key, Types.VARCHAR, 255);
    }

    public ColumnDef3(String name, int key, int type, int size) {
        this.name = name;
        this.key = key;
        this.type = type;
        this.size = size;
    }
}
