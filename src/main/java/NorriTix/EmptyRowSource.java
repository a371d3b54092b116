package NorriTix;

/**
 * Row source whose cursor is limited to zero rows, i.e. a table without any records.
 *
 */
class EmptyRowSource extends AbstractRowSource {
	@Override
	protected void close() throws Exception {
	}

	@Override
	protected ExecutionOptions transform(ExecutionOptions resultSet) throws Exception {
		return resultSet;
	}

	@Override
	protected ExecutionOptions buildResult() throws Exception {
		// Limit 0 yields a cursor with no rows; transform returns it unchanged and close has nothing to
		// release.
		return new QueryBuilder(source, null).limit(0).getResultSet();
	}
}
