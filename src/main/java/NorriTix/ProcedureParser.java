package NorriTix;

import rssbus.RSBException;

/**
 * Reads the name of the procedure a statement calls.
 */
public class ProcedureParser {
    /**
     * The procedure an ExecSp argument names: a text literal or a column name, which may be
     * qualified by schema and catalog ('catalog.schema.name').
     */
    public static TableRef parseProcedure(AbstractKeyParameter argument) throws RSBException {
        String name;
        if (argument instanceof ColumnRef) {
            name = String.valueOf(RequestContext.literal(((ColumnRef) argument).evaluateValue()));
        } else if (argument instanceof BaseNamedItem) {
            name = ((BaseNamedItem) argument).getQualifiedName();
        } else {
            throw new RSBException("ExecSP", "The procedure name is not valid.");
        }
        String[] parts = name.split("\\.");
        int n = parts.length;
        return new TableRef(n > 2 ? parts[n - 3] : null, n > 1 ? parts[n - 2] : null, parts[n - 1]);
    }
}
