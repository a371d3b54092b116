/*
 * Runs the statement's query text directly on the provider's connection as a single SELECT and
 * returns that result. For a memory query, it first checks that the provider has capability flag
 * 128.
 */
package NorriTix;

class MemoryQueryStatement extends AbstractRowSource {
	@Override
	protected void validateConnection() throws Exception {
		super.validateConnection();

		if (memoryQuery) {
			// 128: provider capability for the MEMORYQUERY operation
			if (!provider.supports(128)) {
				throw ExceptionFactory.create("MemoryQueryStatement",
					"The provider does not allow the \"{0}\" operation.",
					new Object[]{"MEMORYQUERY"});
			}
		}
	}

	@Override
	protected ExecutionOptions buildResult() throws Exception {
		DbConnection conn = provider.getConnection(false);

		preparedStatement = conn.prepare(new SequencedItem(
				new QueryRequest(query.getStatement().getText(), null,
					OperationType.SELECT), 1));

		return conn.execute(preparedStatement, parameters, 0);
	}
}
