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
	protected ResultSet2 wrap(ResultSet2 resultSet) throws Exception {
		return resultSet;
	}

	@Override
	protected ResultSet2 createCursor() throws Exception {
		// Limit 0 yields a cursor with no rows; wrap returns it unchanged and close has nothing to
		// release.
		return new QueryBuilder(source, null).limit(0).getResultSet();
	}
}
