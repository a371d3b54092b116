package NorriTix;

/**
 * Tells the requests that call a procedure.
 */
public class ProcedureCalls {
    /**
     * Whether the request is a CALL or EXEC, or a SELECT from the ExecSp table function.
     */
    public static boolean isProcedureCall(QueryRequest request) {
        if (request == null) {
            return false;
        }
        if (request.getStatement() instanceof ParsedStatement) {
            return true;
        }
        SelectListSource select = request.getSelect();
        TableRef table = select == null ? null : select.getTable();
        return table != null && table.getFunction() != null && "ExecSp".equalsIgnoreCase(table.getFunction().getName());
    }
}
