package NorriTix;

/**
 * A value bound to a parameter of a statement: by position (name "?") or by name (@name).
 */
public class Parameter {
    private final String name;
    private final Object value;
    private final int dataType;
    private final int mode;
    private String dateFormat;
    private ProcedureColumn descriptor;

    public Parameter(String name, Object value, int dataType) {
        this(name, dataType, 0, value);
    }

    /**
     * A parameter of a procedure call in the mode given: 0 a value by position, 1 an output the
     * procedure gives (named, with no value), 2 a value by name.
     */
    public Parameter(String name, int dataType, int mode, Object value) {
        this.name = name;
        this.value = value;
        this.dataType = dataType;
        this.mode = mode;
    }

    public Parameter(String name, int dataType, Object value) {
        this(name, value, dataType);
    }

    /**
     * A value of no stated SQL type (Types.OTHER).
     */
    public Parameter(String name, Object value) {
        this(name, value, java.sql.Types.OTHER);
    }

    public String getName() {
        return name;
    }

    /**
     * The value as text, as the script keys give it (a date in the date format); null for SQL
     * NULL.
     */
    public String getValue() {
        return value == null ? null : ValueConverter.INSTANCE.toText(value, StringUtils.isNullOrEmpty(dateFormat) ? null : dateFormat);
    }

    /**
     * The format getValue writes a date in; null for yyyy-MM-dd HH:mm:ss.
     */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * The procedure's input the parameter is bound to, as the statement's description gives it;
     * null for none.
     */
    public ProcedureColumn getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ProcedureColumn descriptor) {
        this.descriptor = descriptor;
    }

    public Object getObject() {
        return value;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The SQL type the value was bound as.
     */
    public int getDataType() {
        return dataType;
    }
}
