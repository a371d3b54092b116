package NorriTix;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rssbus.RSBItem;

/**
 * The system table sys_procedureparameters: the inputs and outputs of the procedures, those of
 * ProcedureName where the query names one. ParamType is DatabaseMetaData's procedureColumnIn for
 * an input, procedureColumnResult for an output.
 */
class SysProcedureParametersTable extends RestTableBase {
    SysProcedureParametersTable() {
        super("sys_procedureparameters");
        this.columnOffset = 14;
        this.params = new RestParam[0];
        this.columns = new ColumnInfo[this.columnOffset];
        this.columns[0] = this.createNumericColumn(0, "CatalogName", 255);
        this.columns[1] = this.createNumericColumn(1, "SchemaName", 255);
        this.columns[2] = this.createNumericColumn(2, "ProcedureName", 255);
        this.columns[3] = this.createNumericColumn(3, "ParameterName", 255);
        this.columns[4] = this.createSmallIntColumn(4, "ParamType");
        this.columns[5] = this.createIntColumn(5, "DataType");
        this.columns[6] = this.createNumericColumn(6, "DataTypeName", 255);
        this.columns[7] = this.createIntColumn(7, "ColumnSize");
        this.columns[8] = this.createIntColumn(8, "Precision");
        this.columns[9] = this.createIntColumn(9, "Scale");
        this.columns[10] = this.createColumn(10, "IsNullable");
        this.columns[11] = this.createColumn(11, "IsRequired");
        this.columns[12] = this.createNumericColumn(12, "Description", 2000);
        this.columns[13] = this.createIntColumn(13, "Ordinal");
        this.initColumns();
    }

    @Override
    public List<RSBItem> select(DbConnection connection, KeyMaterial command, ParameterList params) throws Exception {
        List<RSBItem> rows = new ArrayList<RSBItem>();
        for (ProcedureInfo p : SysProceduresTable.procedures(connection, resolveText(command, "ProcedureName", params))) {
            for (int i = 0; i < p.getColumnCount(); i++) {
                ProcedureColumn c = p.getColumn(i);
                boolean input = c.getColumnType() == 1;
                Vector values = new Vector();
                values.add(p.getCatalog());
                values.add(p.getSchema());
                values.add(p.getName());
                values.add(c.getName());
                values.add(input ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnResult);
                values.add(c.getDataType());
                values.add(JdbcMetadataColumns.getSqlTypeName(c.getDataType()));
                values.add(c.getLength());
                values.add(c.getPrecision());
                values.add(c.getScale());
                values.add(!input || !c.isRequired());
                values.add(input && c.isRequired());
                values.add(c.getDescription());
                values.add(i + 1);
                rows.add(new ItemImpl(new RowValues(this.columnIndex, values), true));
            }
        }
        return rows;
    }
}
