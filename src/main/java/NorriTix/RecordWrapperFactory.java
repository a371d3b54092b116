package NorriTix;

class RecordWrapperFactory extends WrapperFactoryBase
{
	private TableRef config;
	
	protected RecordWrapperFactory(TableRef config)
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
		// its own TableRef built from that name.
		TableRef base = (this.config != null) ? new TableRef(this.config.getTableName()) : 
		    unwrappedRecord.getParent();

		// A SimpleAliasedExpr stays simple. Other records keep their expression, and keep an alias
		// only if they have one.
		if (unwrappedRecord instanceof SimpleAliasedExpr)
		{
			instance = new SimpleAliasedExpr(base);
		}
		else
		{
			instance = (unwrappedRecord.hasAlias()) 
				? new AliasedExpr(base, unwrappedRecord.getName(), unwrappedRecord.getAlias(), unwrappedRecord.getParentItem())
				: new AliasedExpr(base, unwrappedRecord.getName(), unwrappedRecord.getParentItem());
		}
		return instance;
	}
	
}
