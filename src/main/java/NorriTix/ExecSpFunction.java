/*
 * Runs the ExecSP table-valued function. Its first argument names a stored procedure, and every
 * later argument is bound, in order, as a positional parameter of a CALL statement. execute reads
 * and validates the arguments, builds "CALL name (?, ...)", turns the remaining arguments into
 * parameters, and runs them through a CallExecutor. readParameters must run first, because the
 * statement and argument builders both read the procedure, procedureName and params fields it
 * sets.
 */
package NorriTix;

import rssbus.RSBException;

class ExecSpFunction extends TableFunctionBase
{
    private TableRef procedure;
    private String procedureName;
    private ColumnDefList<AbstractKeyParameter> params;
    
    public ExecSpFunction(final ProviderConnection connectionSettings2) {
        super(connectionSettings2);
    }
    
    @Override
    public ExecutionOptions execute() throws Exception {
        // Sets procedure, procedureName and params; the two builders that follow fail without
        // them.
        this.readParameters();
        final QueryRequest callStatement = this.buildCallStatement();
        final SequencedItem sequencedItem = new SequencedItem(callStatement, 1);
        // Stores the bound arguments in the inherited parameters field, and the same list is
        // passed to the executor.
        this.parameters = this.buildArguments();
        final CallExecutor executor = new CallExecutor();
        executor.setConnection(this.connection);
        executor.setOwner(sequencedItem.getOwner());
        executor.setResultMode(1);
        executor.open();
        return executor.execute(this.parameters);
    }
    
    public static TableRef parseProcedure(final AbstractKeyParameter abstractKeyParameter) throws Exception {
        // Evaluates the argument and takes its string form, then splits that text as a qualified
        // name into three parts that become the TableRef.
        final String str = abstractKeyParameter.evaluateValue().getString((String)null);
        if (StringUtils.isNullOrEmpty(str)) {
            // An empty or null name is rejected before any parsing.
            throw ExceptionFactory.create("ExecSP", "The first parameter of TabelValueFunction ExecSP should be the procedure name.", new Object[0]);
        }
        final String[] array = ParameterCheck.splitQualifiedName(new AlterParser(str), new SqlDialectBase());
        return new TableRef(array[0], array[1], array[2]);
    }
    
    private void readParameters() throws Exception {
        // Takes the argument list of the function in the FROM clause of the current SELECT. Index
        // 0 is the procedure name.
        final ColumnDefList arguments = this.context.getSelect().getTable().getFunction().getArguments();
        if (arguments.size() < 1) {
            throw ExceptionFactory.create("ExecSP", "There is no parameters specified in the ExecSP TableValueFunction.", new Object[0]);
        }
        if (StringUtils.isNullOrEmpty(((AbstractKeyParameter)arguments.get(0)).evaluateValue().getString((String)null))) {
            throw ExceptionFactory.create("ExecSP", "The first parameter of TableValueFunction ExecSP should be the procedure name.", new Object[0]);
        }
        this.procedure = parseProcedure((AbstractKeyParameter)arguments.get(0));
        this.procedureName = this.procedure.getFullName();
        // Keeps the whole list, name included, which is why both builders start at index 1.
        this.params = arguments;
    }
    
    private QueryRequest buildCallStatement() throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append("CALL ");
        sb.append(this.procedureName);
        sb.append(" (");
        // One placeholder per argument after the name. For ExecSP('p', 1, 'x') the list has 3
        // entries and the statement becomes "CALL p (?, ?)". With only a name it becomes "CALL p
        // ()".
        for (int i = 1; i < this.params.size(); ++i) {
            if (i != 1) {
                sb.append(", ");
            }
            sb.append("?");
        }
        sb.append(")");
        final AlterParser alterParser = new AlterParser(sb.toString());
        return new QueryRequest(sb.toString(), new ParsedStatement(alterParser, new SqlDialectBase()), OperationType.CALL);
    }
    
    private ParameterList buildArguments() throws Exception {
        // Looks up the procedure's declared parameters by the catalog, schema and name parsed
        // earlier.
        final ProcedureInfo procedureInfo = this.findProcedure(this.procedure.getCatalog(), this.procedure.getSchema(), this.procedure.getTableName());
        // Fewer arguments than declared parameters are allowed, but more are not. For a procedure
        // with 2 parameters, 4 function arguments give 3 > 2 and an error whose stated limit is 3,
        // because the name is counted.
        if (this.params.size() - 1 > procedureInfo.getParameterCount()) {
            throw ExceptionFactory.create("TableValueFunction", "Invalid parameters. The table value function {'0'} should have no more than {1} parameters.", new Object[] { this.procedure.getTableName(), procedureInfo.getParameterCount() + 1 });
        }
        final ParameterList list = new ParameterList();
        for (int i = 1; i < this.params.size(); ++i) {
            final AlgorithmParams expression = this.params.get(i).evaluateValue();
            // A NULL-typed argument is bound as a Java null instead of whatever value the
            // expression holds.
            final Object value = (expression.getType() == DataType.NULL) ? null : expression.getValue();
            // Each parameter is named by its position as text ("1", "2", ...) and typed as
            // java.sql.Types.OTHER.
            final Parameter parameter = new Parameter(i + "", value, java.sql.Types.OTHER);
            // Every parameter receives the connection's SourceDatetimeStringFormat setting as its
            // date format.
            parameter.setDateFormat(this.connection.getProperty(MetadataOption.SourceDatetimeStringFormat.name()));
            list.add(parameter);
        }
        return list;
    }
    
    private ProcedureInfo findProcedure(final String s, final String s2, final String s3) throws RSBException {
        // Any lookup failure is rethrown as an RSBException tagged "ExecSP", keeping the original
        // as the cause.
        try {
            return this.connection.getProcedureInfo(s, s2, s3);
        }
        catch (Exception ex) {
            throw new RSBException("ExecSP", StringUtils.describe(ex), ex);
        }
    }
}
