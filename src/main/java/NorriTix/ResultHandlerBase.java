package NorriTix;

import java.sql.Types;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * The core operation RSSBUS.COREOPS.PSEUDOTABLEINSERT: adds the inputs other than table as a row
 * of the connection's temporary table the input table names (such as Tasks#TEMP), by the INSERT
 * statement SQL would run, hands the statement's result to handleResult, and pushes the number of
 * rows added as RowsAffected.
 */
public abstract class ResultHandlerBase implements RSBOperation {
    private RSBContext context;

    @Override
    public String info() {
        return "<rsb:info title=\"PseudoTableInsert\" desc=\"Adds a row to a temporary table.\">\r\n"
            + "  <input name=\"table\" desc=\"The name of the temporary table, such as Tasks#TEMP.\" required=\"True\"/>\r\n"
            + "  <output name=\"RowsAffected\"/>\r\n"
            + "</rsb:info>";
    }

    @Override
    public void exec(RSBContext context) throws RSBException {
        this.context = context;
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        ParameterList parameters = new ParameterList();
        for (String column : PseudoTableSelectOperation.columns(context.getInputItem())) {
            names.append(names.length() > 0 ? ", " : "").append(bracket(column));
            values.append(values.length() > 0 ? ", @p" : "@p").append(parameters.size() + 1);
            parameters.add(new Parameter("p" + (parameters.size() + 1), context.getInput(column), Types.VARCHAR));
        }
        String sql = "INSERT INTO " + bracket(context.getInput("table")) + " (" + names + ") VALUES (" + values + ")";
        try {
            DbConnection connection = ((ConnectionProperties) context.getObject("connection")).getConnection();
            handleResult(connection.execute(connection.prepare(new SequencedItem(QueryRequest.parse(sql), 1)), parameters, 0));
        } catch (RSBException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RSBException("PseudoTableInsert", ex.getMessage(), ex);
        }
    }

    protected abstract void handleResult(ExecutionOptions result) throws Exception;

    private static String bracket(String name) {
        return "[" + String.valueOf(name).replace("]", "]]") + "]";
    }

    /**
     * Pushes the number of rows the statement added, a row of its result each, as RowsAffected.
     */
    protected void processResult(ExecutionOptions result) throws Exception {
        int added = 0;
        while (result.next()) {
            added++;
        }
        context.setOutput("RowsAffected", String.valueOf(added));
        context.pushItem();
    }
}
