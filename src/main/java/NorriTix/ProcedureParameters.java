package NorriTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;

/**
 * The parameters of a statement, by position from 0: the inputs of the procedure a CALL or EXEC
 * names, or else the statement's parameters ?, which take text.
 */
public class ProcedureParameters {
    private final List<ProcedureColumn> inputs;
    private final int count;

    private ProcedureParameters(List<ProcedureColumn> inputs, int count) {
        this.inputs = inputs;
        this.count = count;
    }

    public static ProcedureParameters of(ProviderConnection connection, String sql) throws Exception {
        BaseStatement statement = QueryRequest.parse(sql).getStatement();
        if (statement instanceof ParsedStatement) {
            ProcedureInfo info = connection.getProcedureInfo(null, null, statement.getTable().getTableName());
            List<ProcedureColumn> inputs = new ArrayList<ProcedureColumn>();
            for (ProcedureColumn c : info.getColumns()) {
                if (c.getColumnType() == 1) {
                    inputs.add(c);
                }
            }
            return new ProcedureParameters(inputs, inputs.size());
        }
        return new ProcedureParameters(null, new RequestContext(connection, null, statement).getParameterCount());
    }

    public int getCount() {
        return count;
    }

    private ProcedureColumn input(int i) throws RSBException {
        if (i < 0 || i >= count) {
            throw new RSBException("Parameters", "Index [" + (i + 1) + "] in the parameter metadata is out of range.");
        }
        return inputs == null ? null : inputs.get(i);
    }

    /**
     * The input of the procedure the parameter stands for; null for a parameter ?, which takes
     * text.
     */
    public ProcedureColumn getParameterDescriptor(int i) throws RSBException {
        return input(i);
    }

    /**
     * 1: every parameter is an input.
     */
    public int getMode(int i) throws RSBException {
        input(i);
        return 1;
    }

    public String getName(int i) throws RSBException {
        ProcedureColumn c = input(i);
        return c == null ? "?" : c.getName();
    }

    public int getType(int i) throws RSBException {
        ProcedureColumn c = input(i);
        return c == null ? Types.VARCHAR : c.getDataType();
    }

    public int getPrecision(int i) throws RSBException {
        ProcedureColumn c = input(i);
        return c == null ? 2000 : c.getPrecision();
    }

    public int getScale(int i) throws RSBException {
        ProcedureColumn c = input(i);
        return c == null ? 0 : c.getScale();
    }

    /**
     * An input the procedure requires may not be null.
     */
    public boolean isNullable(int i) throws RSBException {
        ProcedureColumn c = input(i);
        return c == null || !c.isRequired();
    }

    /**
     * An attribute of the input as its script declares it (IsArray, Default, Description), or
     * null.
     */
    public String getAttribute(int i, String name) throws RSBException {
        ProcedureColumn c = input(i);
        if (c == null) {
            return null;
        }
        return name.equalsIgnoreCase("Default") ? c.getDefaultValue() : name.equalsIgnoreCase("Description") ? c.getDescription() : null;
    }
}
