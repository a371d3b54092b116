package NorriTix;

import rssbus.RSBException;

/**
 * Checks the values a procedure call names against the inputs of the procedure, and collects the
 * values that pass. With a flexible schema any name passes; pseudo columns (PseudoColumns, a
 * comma-separated list) always do.
 */
public class ColumnNameValidator {
    private final boolean flexibleSchema;
    private final ColumnDefList<BaseNamedItem> columns = new ColumnDefList<BaseNamedItem>();
    private TableRef source;
    private String[] pseudoColumns = new String[0];
    private Exception error;

    public ColumnNameValidator(boolean flexibleSchema) {
        this.flexibleSchema = flexibleSchema;
    }

    public void setSources(TableRef source) {
        this.source = source;
    }

    public void setPseudoColumns(String pseudoColumns) {
        this.pseudoColumns = StringUtils.split(StringUtils.defaultIfEmpty(pseudoColumns, ""), true, ",");
    }

    /**
     * Takes the value when the procedure has an input of its name (or the name is allowed), else
     * keeps the error.
     */
    public void accept(BaseNamedItem value, ProcedureInfo procedure) {
        String name = value.getName() == null ? null : value.getName().replaceFirst("^@", "");
        boolean known = name == null || flexibleSchema || procedure == null
                || StringUtils.indexOfIgnoreCase(pseudoColumns, name) >= 0;
        for (int i = 0; !known && i < procedure.getColumnCount(); i++) {
            known = procedure.getColumn(i).getColumnType() == 1 && procedure.getColumn(i).getName().equalsIgnoreCase(name);
        }
        if (known) {
            columns.add(value);
        } else if (error == null) {
            error = new RSBException("", "The column [" + name + "] does not exist.");
        }
    }

    public TableRef getSource() {
        return source;
    }

    public Exception getError() {
        return error;
    }

    public ColumnDefList<BaseNamedItem> getColumns() {
        return columns;
    }
}
