package NorriTix;

/**
 * The definition of a column as a listing reports it: its name and label (alias), its type, size,
 * precision, scale, nullability, default, ordinal and description as the text the listing gives,
 * and its flags.
 */
public class ProcedureColumnInfo {
    private final String name;
    private final String label;
    private final String type;
    private final String size;
    private final String precision;
    private final String scale;
    private final String nullable;
    private final String defaultValue;
    private final String ordinal;
    private final String description;
    private final int flags;

    public ProcedureColumnInfo(String name, String label, String type, String size, String precision, String scale,
            String nullable, String defaultValue, String ordinal, String description, int flags) {
        this.name = name;
        this.label = label;
        this.type = type;
        this.size = size;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.defaultValue = defaultValue;
        this.ordinal = ordinal;
        this.description = description;
        this.flags = flags;
    }

    public String getName() {
        return name;
    }

    /**
     * The alias of the column, or its name when it has none.
     */
    public String getLabel() {
        return label == null ? name : label;
    }

    /**
     * The name, by which ItemList finds the column.
     */
    @Override
    public String toString() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public String getPrecision() {
        return precision;
    }

    public String getScale() {
        return scale;
    }

    public String getNullable() {
        return nullable;
    }

    public String getDefault() {
        return defaultValue;
    }

    public String getOrdinal() {
        return ordinal;
    }

    public String getDescription() {
        return description;
    }

    public int getFlags() {
        return flags;
    }
}
