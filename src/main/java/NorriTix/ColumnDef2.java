package NorriTix;

/**
 * A column definition of CREATE TABLE or ALTER TABLE: name, SQL type (a java.sql.Types code, with
 * the type name as written), size ("255", or "10,2" with a scale), and its constraints.
 */
public class ColumnDef2 {
    public String name;
    public int dataType = java.sql.Types.VARCHAR;
    public String typeName;
    public String size;
    public boolean notNull;
    public boolean primaryKey;

    public ColumnDef2() {
    }

    public ColumnDef2(String name) {
        this.name = name;
    }
}
