/*
 * Adapts a ConnectionProperties service to the Handler base class. Lifecycle and metadata calls
 * are forwarded directly to the service. Queries and updates are planned by a new QueryPlanner for
 * each call, and raw SQL runs through a row source from the service's factory.
 */
package NorriTix;

class ServiceDelegate extends Handler
{
	private ConnectionProperties service;


	public ServiceDelegate(ConnectionProperties service, String ns, String ti)
	{
		super(ns, ti);
		this.service = service;
	}

	@Override
	public void open() throws Exception
	{
		service.open();
	}

	@Override
	public void close() throws Exception
	{
		service.close();
	}

	@Override
	public void refresh() throws Exception
	{
		service.refresh();
	}

	@Override
	public NamedValues[] getNamedValues() throws Exception
	{
		return service.getNamedValues();
	}

	@Override
	public DescribeInfo[] describe(String describeMode) throws Exception
	{
		return service.describe(describeMode);
	}

	@Override
	public TableInfo[] getTables(String catalog, String schema) throws Exception
	{
		return service.getTables(catalog, schema, null);
	}

	@Override
	public TableInfo[] getViews(String catalog, String schema) throws Exception
	{
		return service.getViews(catalog, schema, null);
	}

	@Override
	public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception
	{
		return service.getColumns(catalog, schema, table);
	}

	@Override
	public ProcedureColumn[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
	{
		return service.getProcedureColumns(catalog, schema, procedure);
	}

	@Override
	public ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception
	{
		// The procedure list is converted to an array for the Handler signature.
		return service.findProcedures(catalog, schema, null, false).toArray();
	}

	@Override
	public ExecutionOptions executeQuery(QueryRequest ri, ParameterList pl, int hints) throws Exception
	{
		// The executor is returned open, and the caller is responsible for closing it.
		return (new QueryPlanner()).plan(service, ri).execute(pl);
	}

	@Override
	public int executeUpdate(QueryRequest ri, ParameterList pl) throws Exception
	{
		// The executor is closed in finally even if reading the update count throws.
		ExecutionOptions executor = (new QueryPlanner()).plan(service, ri).execute(pl);
		try
		{
			return executor.getUpdateCount();
		}
		finally
		{
			executor.close();
		}
	}

	@Override
	public ExecutionOptions executeSql(String sql, ParameterList pl) throws Exception
	{
		AbstractRowSource rowSource;
		rowSource = service.getRowSourceFactory().createRowSource(service, 4, sql);

		ProcedureParameters metaData = null;
		// The statement is described at most once, and only when some parameter has no descriptor.
		// That parameter then takes the descriptor at its own index; for example, if only
		// parameter 2 lacks one, it gets descriptor 2.
		if (pl!=null && pl.size()>0)
		{
			for (int i=0; i<pl.size(); i++)
			{
				Parameter par = pl.get(i);

				// parameters without a descriptor take it from the described statement
				if (par.getDescriptor() == null)
				{
					if (metaData == null) metaData = service.describeStatement(null, null, sql);
					par.setDescriptor(metaData.getParameterDescriptor(i));
				}
			}
		}

		return rowSource.execute(pl);
	}

	/**
	 * The request is returned unchanged.
	 */
	@Override
	public QueryRequest prepareRequest(QueryRequest ri, ParameterList pl) throws Exception
	{
		return ri;
	}

	@Override
	public HandlerExtension getExtension() throws Exception
	{
		// No extension is provided.
		return null;
	}
}
