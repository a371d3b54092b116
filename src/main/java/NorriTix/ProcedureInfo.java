package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A procedure of the provider: its script and its columns, the inputs (column type 1) and the
 * result columns (column type 6).
 */
public class ProcedureInfo {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String description;
    private final RsbScriptBuilder script;
    private final List<ProcedureColumn> columns = new ArrayList<ProcedureColumn>();

    public ProcedureInfo(String catalog, String schema, String name, String description, RsbScriptBuilder script) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.description = description;
        this.script = script;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public RsbScriptBuilder getScript() {
        return script;
    }

    void add(ProcedureColumn column) {
        columns.add(column);
    }

    public List<ProcedureColumn> getColumns() {
        return columns;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public ProcedureColumn getColumn(int i) {
        return columns.get(i);
    }

    /**
     * The number of inputs (column type 1) the procedure takes.
     */
    public int getParameterCount() {
        int n = 0;
        for (ProcedureColumn c : columns) {
            n += c.getColumnType() == 1 ? 1 : 0;
        }
        return n;
    }
}
