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

    public ProcedureColumn(ProcedureInfo procedure, AttributeSet entry, int columnType) {
        this.procedure = procedure;
        this.name = entry.getName();
        this.columnType = columnType;
        this.dataType = SqlTypes.getTypeCode(entry.getAttr("type"));
        this.sizes = ScriptProvider.sizes(dataType, StringUtils.toInt(entry.getAttr("columnsize"), 0));
        this.required = StringUtils.toBoolean(entry.getAttr("required"), false);
        this.defaultValue = entry.getAttr("default");
        this.description = entry.getAttr("description");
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
