package NorriTix;

class RecordWrapperFactory extends WrapperFactoryBase
{
	private ColumnRef2 config;
	
	protected RecordWrapperFactory(ColumnRef2 config)
	{
		this.config = config;
	}
	
	@Override
	protected BaseNamedItem createWrapper(
	        AliasedExpr unwrappedRecord) throws Exception
	{
		AliasedExpr instance = null;
		AliasedExpr record = unwrappedRecord;
		// A configured column name overrides the record's own column reference. Each wrapper gets
		// its own ColumnRef2 built from that name.
		ColumnRef2 base = (this.config != null) ? new ColumnRef2(this.config.getName()) : 
		    unwrappedRecord.getColumnRef();

		// A SimpleAliasedExpr stays simple. Other records keep their expression, and keep an alias
		// only if they have one.
		if (unwrappedRecord instanceof SimpleAliasedExpr)
		{
			instance = new SimpleAliasedExpr(base);
		}
		else
		{
			instance = (unwrappedRecord.hasAlias()) 
				? new AliasedExpr(base, unwrappedRecord.getExpression(), unwrappedRecord.getAlias())
				: new AliasedExpr(base, unwrappedRecord.getExpression());
		}
		return instance;
	}
	
}
