package NorriTix;

/**
 * A statement the provider runs as its text is, with no parse of the engine's first: the
 * scripts have no language of their own, so the connection reads the text as the engine's SQL.
 */
public class UnparsedStatement extends AbstractRowSource {
    @Override
    protected ExecutionOptions buildResult() throws Exception {
        DbConnection conn = getConnection();
        preparedStatement = conn.prepare(new SequencedItem(new QueryRequest(request.getText(), null, request.getType()), parameters, null, null));
        return conn.execute(preparedStatement, parameters, control);
    }
}
