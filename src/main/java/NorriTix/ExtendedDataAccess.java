package NorriTix;

/**
 * A destination of a bulk transfer that is itself a driver of this kind, which tells how its
 * identifiers are written (SELECT [VALUE] FROM [SYS_SQLINFO] WHERE [NAME] = 'IDENTIFIER_PATTERN').
 */
public interface ExtendedDataAccess {
    StatementHandle prepare(SequencedItem item) throws Exception;

    ExecutionOptions execute(StatementHandle handle, ParameterList parameters, int options) throws Exception;
}
