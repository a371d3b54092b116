package NorriTix;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rssbus.RSBItem;

/**
 * The system table sys_procedures: the procedures, those of ProcedureName where the query names
 * one.
 */
class SysProceduresTable extends RestTableBase {
    SysProceduresTable() {
        super("sys_procedures");
        this.columnOffset = 4;
        this.params = new RestParam[0];
        this.columns = new ColumnInfo[this.columnOffset];
        this.columns[0] = this.createNumericColumn(0, "CatalogName", 255);
        this.columns[1] = this.createNumericColumn(1, "SchemaName", 255);
        this.columns[2] = this.createNumericColumn(2, "ProcedureName", 255);
        this.columns[3] = this.createNumericColumn(3, "Description", 2000);
        this.initColumns();
    }

    @Override
    public List<RSBItem> select(DbConnection connection, KeyMaterial command, ParameterList params) throws Exception {
        List<RSBItem> rows = new ArrayList<RSBItem>();
        for (ProcedureInfo p : procedures(connection, resolveText(command, "ProcedureName", params))) {
            Vector values = new Vector();
            values.add(p.getCatalog());
            values.add(p.getSchema());
            values.add(p.getName());
            values.add(p.getDescription());
            rows.add(new ItemImpl(new RowValues(this.columnIndex, values), true));
        }
        return rows;
    }

    /**
     * The procedures of the connection, those named name (any case) where name is given.
     */
    static List<ProcedureInfo> procedures(DbConnection connection, String name) throws Exception {
        List<ProcedureInfo> found = new ArrayList<ProcedureInfo>();
        for (ProcedureInfo p : ((QueryConnector) connection).getConnection().getProvider().listProcedures()) {
            if (name == null || name.equalsIgnoreCase(p.getName())) {
                found.add(p);
            }
        }
        return found;
    }
}
