package NorriTix;

import java.sql.Types;
import java.util.Vector;

/**
 * Maps a procedure of the metadata (catalog, schema, name, description) to and from a row of the
 * sys_sps cache table.
 */
class ProcedureRecordReader extends ColumnsMapper<ProcedureInfo> {
    private static final ColumnDef3[] COLUMNS = {
            new ColumnDef3("CatalogName", 0),
            new ColumnDef3("SchemaName", 1),
            new ColumnDef3("ProcedureName", 2),
            new ColumnDef3("Description", 3, Types.VARCHAR, 0xffff)
    };

    @Override
    public ColumnDef3[] getColumns() {
        return COLUMNS;
    }

    @Override
    public Vector toRow(Object item) {
        ProcedureInfo p = (ProcedureInfo) item;
        Vector row = new Vector();
        row.add(p.getCatalog());
        row.add(p.getSchema());
        row.add(p.getName());
        row.add(p.getDescription());
        return row;
    }

    @Override
    public ProcedureInfo fromRow(ExecutionOptions options) throws Exception {
        return new ProcedureInfo(getValue(options, 0, null), getValue(options, 1, null), getValue(options, 2, null),
                getValue(options, 3, null), null);
    }
}
