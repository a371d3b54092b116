package NorriTix;

/**
 * An input (column type 1) or result column (column type 6) of a procedure, as the info of its
 * script declares it.
 */
public class ProcedureColumn {
    private final ProcedureInfo procedure;
    private final String name;
    private final int columnType;
    private final int dataType;
    private final int[] sizes;
    private final boolean required;
    private final String defaultValue;
    private final String description;
    private final String typeName;
    private final boolean nullable;
    private final int ordinal;
    private final String id;

    public ProcedureColumn(ProcedureInfo procedure, AttributeSet entry, int columnType) {
        this.procedure = procedure;
        this.ordinal = procedure.getColumnCount();
        this.id = null;
        this.typeName = StringUtils.defaultIfEmpty(entry.getAttr("type"), "string");
        this.name = entry.getName();
        this.columnType = columnType;
        this.dataType = SqlTypes.getTypeCode(entry.getAttr("type"));
        this.sizes = ScriptProvider.sizes(dataType, StringUtils.toInt(entry.getAttr("columnsize"), 0));
        this.required = StringUtils.toBoolean(entry.getAttr("required"), false);
        this.nullable = !required;
        this.defaultValue = entry.getAttr("default");
        this.description = entry.getAttr("description");
    }

    /**
     * A column as the metadata cache's sys_spparams row gives it (ProcedureColumnsSchema). items,
     * the row's AdvancedInfo values as a flat name, value list, hold only IsRequired, which
     * required carries.
     */
    public ProcedureColumn(int ordinal, String id, String catalog, String schema, String procedureName, String name, int columnType,
            int dataType, int length, int precision, int scale, boolean nullable, boolean required, String typeName,
            String description, java.util.List items) {
        this.procedure = new ProcedureInfo(catalog, schema, procedureName, null, null);
        this.ordinal = ordinal;
        this.id = id;
        this.name = name;
        this.columnType = columnType;
        this.dataType = dataType;
        this.sizes = new int[] { length, precision, scale };
        this.nullable = nullable;
        this.required = required;
        this.typeName = typeName;
        this.defaultValue = null;
        this.description = description;
    }

    /**
     * The column's position among the procedure's columns, from 0.
     */
    public int getOrdinal() {
        return ordinal;
    }

    /**
     * The id the source gives the column; null for a script's column.
     */
    public String getId() {
        return id;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * The type name the column is declared with (xs:type).
     */
    public String getDataTypeName() {
        return typeName;
    }

    public String getCatalog() {
        return procedure.getCatalog();
    }

    public String getSchema() {
        return procedure.getSchema();
    }

    public String getProcedureName() {
        return procedure.getName();
    }

    public String getName() {
        return name;
    }

    public int getColumnType() {
        return columnType;
    }

    public int getDataType() {
        return dataType;
    }

    public int getLength() {
        return sizes[0];
    }

    public int getPrecision() {
        return sizes[1];
    }

    public int getScale() {
        return sizes[2];
    }

    public boolean isRequired() {
        return required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }
}
