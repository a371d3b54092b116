/*
 * Converts procedure-parameter metadata between ProcedureColumn objects and rows of fifteen fixed
 * columns. toRow emits values in the order of the columns array, so each value's position equals
 * its column's index. fromRow reads each field back by column key, passing a fallback value for
 * each. The IsRequired flag has no column of its own: appendExtraInfo writes it as extra-info
 * text, and fromRow recovers it from the ExtraInfo value.
 */
package NorriTix;

import java.sql.Types;
import java.util.List;
import java.util.Vector;

class ProcedureColumnsSchema extends ColumnsMapper<ProcedureColumn> {
    public static ColumnDef3 ordinalColumn = new ColumnDef3("Ordinal",0);
    public static ColumnDef3 idColumn = new ColumnDef3("Id",1);
    public static ColumnDef3 catalogNameColumn = new ColumnDef3("CatalogName",2);
    public static ColumnDef3 schemaNameColumn = new ColumnDef3("SchemaName",3);
    public static ColumnDef3 procedureNameColumn = new ColumnDef3("ProcedureName",4);
    public static ColumnDef3 parameterNameColumn = new ColumnDef3("ParameterName",5);
    public static ColumnDef3 paramTypeColumn = new ColumnDef3("ParamType",6);
    public static ColumnDef3 dataTypeColumn = new ColumnDef3("DataType",7);
    public static ColumnDef3 columnSizeColumn = new ColumnDef3("ColumnSize",8);
    public static ColumnDef3 precisionColumn = new ColumnDef3("Precision",9);
    public static ColumnDef3 scaleColumn = new ColumnDef3("Scale",10);
    public static ColumnDef3 isNullableColumn = new ColumnDef3("IsNullable",11);
    public static ColumnDef3 dataTypeNameColumn = new ColumnDef3("DataTypeName",12);
    public static ColumnDef3 descriptionColumn = new ColumnDef3("Description",13);
    /**
     * The only column built with the four-argument constructor, passing Types.VARCHAR and 0xffff
     * (65535).
     */
    public static ColumnDef3 extraInfoColumn = new ColumnDef3("ExtraInfo",14, Types.VARCHAR, 0xffff);

    /**
     * The order here matches the index given to each column, 0 through 14; toRow must add values
     * in the same order.
     */
    public static ColumnDef3[] columns = {
            ordinalColumn,
            idColumn,
            catalogNameColumn,
            schemaNameColumn,
            procedureNameColumn,
            parameterNameColumn,
            paramTypeColumn,
            dataTypeColumn,
            columnSizeColumn,
            precisionColumn,
            scaleColumn,
            isNullableColumn,
            dataTypeNameColumn,
            descriptionColumn,
            extraInfoColumn
    };

    @Override
    public ColumnDef3[] getColumns() {
        // Returns the same static array on every call, so any change a caller makes is seen by all
        // callers.
        return columns;
    }

    /**
     * Return vector with schema elements that represents given procedure column.
     * Items values must match types that defines for this schema
     * for example catalogName is string and column size is integer
     *
     * @param item The procedure column
     * @return Set of values
     */
    @Override
    public Vector toRow(Object item) {
        // Any other item type throws ClassCastException.
        ProcedureColumn column = (ProcedureColumn)item;
        Vector items = new Vector();
        items.add(column.getOrdinal());
        items.add(column.getId());
        items.add(column.getCatalog());
        items.add(column.getSchema());
        items.add(column.getProcedureName());
        items.add(column.getName());
        // ParamType takes getColumnType and DataType takes getDataType; swapping the two lines
        // would file the values under the wrong columns.
        items.add(column.getColumnType());
        items.add(column.getDataType());
        items.add(column.getLength());
        items.add(column.getPrecision());
        items.add(column.getScale());
        items.add(column.isNullable());
        items.add(column.getDataTypeName());
        items.add(column.getDescription());

        // The extra-info value comes last, at index 14, matching extraInfoColumn.
        items.add(buildExtraInfo(column));

        return items;
    }

    @Override
    public ProcedureColumn fromRow(ExecutionOptions options) throws Exception {
        // The third argument is the fallback passed to getValue: 0 for the ordinal and null for
        // the ids and names.
        int ordinal = getValue(options, ProcedureColumnsSchema.ordinalColumn.key, 0);
        String id = getValue(options, ProcedureColumnsSchema.idColumn.key, null);
        String catalogName = getValue(options, ProcedureColumnsSchema.catalogNameColumn.key, null);
        String schemaName = getValue(options, ProcedureColumnsSchema.schemaNameColumn.key, null);
        String procedureName = getValue(options, ProcedureColumnsSchema.procedureNameColumn.key, null);
        String parameterName = getValue(options, ProcedureColumnsSchema.parameterNameColumn.key, null);
        int parameterType = getValue(options, ProcedureColumnsSchema.paramTypeColumn.key, 0);

        // The type fields fall back to VARCHAR, to 255 for size and precision, and to 0 for scale.
        int dataType = getValue(options, ProcedureColumnsSchema.dataTypeColumn.key, Types.VARCHAR);

        int length = getValue(options, ProcedureColumnsSchema.columnSizeColumn.key, 255);

        int precision = getValue(options, ProcedureColumnsSchema.precisionColumn.key, 255);

        int scale = getValue(options, ProcedureColumnsSchema.scaleColumn.key, 0);

        // Nullable falls back to true.
        boolean nullable = getValue(options, ProcedureColumnsSchema.isNullableColumn.key, true);

        String dataTypeName = getValue(options, ProcedureColumnsSchema.dataTypeNameColumn.key, null);

        String description = getValue(options, ProcedureColumnsSchema.descriptionColumn.key, null);

        String extraInfoJson = getValue(options, ProcedureColumnsSchema.extraInfoColumn.key, null);

        // IsRequired is taken from the parsed extra info, cast to String and converted by
        // toBoolean, with false passed as the default.
        boolean required = StringUtils.toBoolean((String) parseExtraInfo(extraInfoJson).get("IsRequired"), false);

        // Extra items are parsed from the same extra-info string.
        List items = parseExtraItems(extraInfoJson);

        // The constructor order differs from the row order: required comes between nullable and
        // dataTypeName, and the items come last.
        return new ProcedureColumn(ordinal, id, catalogName, schemaName, procedureName, parameterName, parameterType, dataType, length, precision, scale, nullable, required, dataTypeName, description, items);
    }

    @Override
    protected void appendExtraInfo(ProcedureColumn column, StringBuilder buffer) {
        // For a required column this writes <AdvancedInfo name="IsRequired">True</AdvancedInfo>,
        // otherwise False inside the same element.
        buffer.append("<AdvancedInfo name=\"").append("IsRequired").append("\">");
        buffer.append(column.isRequired() ? "True" : "False");
        buffer.append("</AdvancedInfo>");
    }
}
