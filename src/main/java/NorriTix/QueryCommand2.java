/*
 * Row source that disables connection caching for its connection key, when one is set, before
 * building a result from the source limited to 0 rows.
 */
package NorriTix;

class QueryCommand2 extends AbstractRowSource {
	@Override
	protected void initialize() throws Exception
	{
		
	}

	@Override
	protected ExecutionOptions transform(ExecutionOptions rs) throws Exception 
	{
		return rs;
	}

	@Override
	protected ExecutionOptions buildResult() throws Exception {
		String valueString = getSettings().getConnectionKey();
		if (!StringUtils.isNullOrEmpty(valueString))
			ConnectionCache.setEnabled(valueString, false);

		return new QueryBuilder(source, null).limit(0).getResultSet();
	}

}
