package NorriTix;

class MemoryQueryStatement extends AbstractRowSource {
	@Override
	protected void validate() throws Exception {
		super.validate();

		// The capability check applies only to memory queries.
		if (memoryQuery) {
			// 128: provider capability for the MEMORYQUERY operation
			if (!provider.supports(128)) {
				throw ErrorFactory.create("MemoryQueryStatement",
					"The provider does not allow the \"{0}\" operation.",
					new Object[]{"MEMORYQUERY"});
			}
		}
	}

	@Override
	protected ExecutionOptions executeQuery() throws Exception {
		DbConnection conn = provider.getConnection(false);

		// The statement text is sent again as a plain SELECT request with sequence 1.
		request = conn.prepare(new SequencedItem(
				new QueryRequest(query.getStatement().getText(), null,
					OperationType.SELECT), 1));

		return conn.execute(request, parameters, 0);
	}
}
