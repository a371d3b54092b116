package NorriTix;

/**
 * A value bound to a parameter of a statement: by position (name "?") or by name (@name).
 */
public class Parameter {
    private final String name;
    private final Object value;
    private final int dataType;

    public Parameter(String name, Object value, int dataType) {
        this.name = name;
        this.value = value;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    /**
     * The value as text, as the script keys give it; null for SQL NULL.
     */
    public String getValue() {
        return value == null ? null : ValueConverter.INSTANCE.toText(value, null);
    }

    public Object getObject() {
        return value;
    }

    /**
     * The SQL type the value was bound as.
     */
    public int getDataType() {
        return dataType;
    }
}
