package NorriTix;

/**
 * Validates the values of a procedure call one at a time, against the procedure the statement
 * calls.
 */
public class SequencedColumn {
    private final ProviderConnection settings;
    private final BaseStatement statement;
    private ProcedureInfo procedure;

    public SequencedColumn(ProviderConnection settings, BaseStatement statement) {
        this.settings = settings;
        this.statement = statement;
    }

    public void validate(BaseNamedItem value, ColumnNameValidator validator) throws Exception {
        if (procedure == null && statement.getTable() != null) {
            procedure = settings.getProcedureInfo(null, null, statement.getTable().getTableName());
        }
        validator.accept(value, procedure);
    }
}
