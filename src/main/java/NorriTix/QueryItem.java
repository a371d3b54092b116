/*
 * Presents the statement held by a QueryRequest in two ways: as a single subquery expression for
 * evaluation, and as named attributes that lookup resolves to formatted SQL fragments. prepare
 * must accept the statement before evaluate or getKeyParameter run, since both treat it as
 * KeyMaterial. For lookup, resolveValue matches the key case-insensitively and formats the
 * matching part of the statement with a fresh SqlBuilder. It returns an empty string when the key
 * or the statement kind does not apply.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBException;

public class QueryItem extends AttributeProvider implements KeyedExpression
{

	/**
	 * Key names for lookup; getKeys lists all of them except RESOLVED_CRITERIA_KEY, which
	 * resolveValue still answers.
	 */
	private static String QUERY_KEY = "Query";
	private static String SELECT_COLUMNS_KEY  = "SelectColumns";
	private static String TABLE_KEY = "Table";
	private static String IS_JOIN_KEY = "Isjoin";
	private static String JOIN_TABLE_KEY = "Jointable";
	private static String CRITERIA_KEY = "Criteria";
	private static String RESOLVED_CRITERIA_KEY = "ResolvedCriteria";
	private static String ORDER_BY_KEY = "Orderby";
	private static String GROUP_BY_KEY = "Groupby";
	private static String LIMIT_KEY = "Limit";
	private static String OFFSET_KEY = "Offset";
	private static String INSERT_SELECT_KEY = "Insertselect";
	private static String UPDATE_SELECT_KEY = "Updateselect";
	private static String UPSERT_SELECT_KEY = "Upsertselect";
	private static String DELETE_SELECT_KEY = "Deleteselect";
	private static String BULK_OPERATION_COLUMNS_KEY = "Bulkoperationcolumns";
	private static String TEMP_TABLE_COLUMNS_KEY = "Temptablecolumns";
	private static String NULL_UPDATES_KEY = "Nullupdates";
	private static String IS_SCHEMA_ONLY_KEY = "Isschemaonly";
	private QueryRequest session;
	private ParameterList columnInfo;
	/**
	 * Mode 2 makes IsSchemaOnly resolve to True; any other value gives False.
	 */
	private int mode;
	
	public QueryItem(QueryRequest session, ParameterList columnInfo, int mode)	
	{
		this.session = session;	
		this.columnInfo = columnInfo;		
		this.mode = mode;
	}
	// As an item of a planned query (an argument ProjectedQuery evaluates), the item stands for its
	// statement as a subquery: its one expression is the subquery, and its value in a row the
	// first value the subquery gives there.

	/**
	 * Fails unless the statement is a query.
	 */
	public void prepare(QueryBuilder builder) throws Exception
	{
		if(!(this.session.getStatement() instanceof KeyMaterial))
			throw new RSBException("ADOQueryItem", "The statement [" + this.session.getText() + "] is not a query.");
	}

	public java.util.List<QueryExpression> getExpressions()
	{
		// The item is its own and only expression.
		return java.util.Collections.<QueryExpression>singletonList(this);
	}

	@Override
	public AbstractKeyParameter getKeyParameter()
	{
		// The cast relies on prepare having checked the statement type.
		return new StreamKeyParameter((KeyMaterial) this.session.getStatement());
	}

	/**
	 * The column of the subquery's value: named as its first select item, of a type known once it
	 * has run.
	 */
	@Override
	public ColumnInfo getColumnInfo(int table, int position) throws Exception
	{
		Object first = this.session.getStatement().getColumns().isEmpty() ? null : this.session.getStatement().getColumns().get(0);
		// An alias wins over the name. With no columns, or a first column that is not a
		// BaseNamedItem, the name is empty.
		String name = first instanceof BaseNamedItem ? (((BaseNamedItem) first).hasAlias() ? ((BaseNamedItem) first).getAlias() : ((BaseNamedItem) first).getName()) : "";
		return new ColumnFilter(position, "", "", "", "", name, name, java.sql.Types.OTHER, 0, 0, 0, 0, false, false, false, true, true,
				false, false, null, null, null);
	}

	public QueryValue evaluate(RowContext context) throws Exception
	{
		// Runs the subquery for the current row through the context and wraps its result with type
		// OTHER.
		return new QueryResult(context.getContext().evaluate(getKeyParameter(), context.getRow()), java.sql.Types.OTHER);
	}

	/**
	 * The value as evaluate gives it, or null where the subquery fails.
	 */
	public QueryValue evaluateSafe(RowContext context)
	{
		try
		{
			return evaluate(context);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Vector lookup(String key) throws RSBException 
	{
		try
		{
			// resolveValue yields an empty string for unknown keys, so lookup("nope") returns a
			// one-element vector holding "". null comes back only when the chosen formatter or
			// text source returns null.
			String value = resolveValue(key);
			if(null == value)
			 return null;	    
			Vector vector = new Vector();
			vector.add(value);
			return vector;
		}
		catch(Exception e)
		{
			// Any failure is rethrown as an RSBException carrying the described message and the
			// original cause.
			throw new RSBException("ADOQueryItem", StringUtils.describe(e), e);
		}
		
	}



	public String lookupOne(String keyEquals, String valueEquals)	throws RSBException 
	{
		// Always an empty string, whatever the arguments.
		return "";
	}
	@Override
	public String[] getKeys() 
	{	
		return (new String[]
	 	{
			QUERY_KEY,
			SELECT_COLUMNS_KEY,
			TABLE_KEY,
			IS_JOIN_KEY,
			JOIN_TABLE_KEY,
			CRITERIA_KEY,
			ORDER_BY_KEY,
			GROUP_BY_KEY,
			LIMIT_KEY,
			OFFSET_KEY,
			INSERT_SELECT_KEY,
			UPDATE_SELECT_KEY,
			UPSERT_SELECT_KEY,
			DELETE_SELECT_KEY,
			BULK_OPERATION_COLUMNS_KEY,
			TEMP_TABLE_COLUMNS_KEY,
			NULL_UPDATES_KEY,
			IS_SCHEMA_ONLY_KEY	 		
	 	});
	}
	
	@Override
	public String getTypeName() 
	{
		return "_query";
	}
	private String resolveValue(String requestedKey) throws Exception 
	{
		// A new builder is made on each call. resolved is a clone whose SqlType is marked
		// resolved, and only the ResolvedCriteria key uses it.
		SqlBuilder builder = SqlBuilder.create();
		// a copy of the builder that resolves the criteria values
		SqlBuilder resolved = builder.clone();
		SqlType sqlType = resolved.getSqlType();
		sqlType.setResolved(true);
		resolved.setSqlType(sqlType);
		
		BaseStatement statement = this.session.getStatement();
		// A null statement answers every key with an empty string.
		if(statement != null)
		{
			if(StringUtils.equalsIgnoreCase(QUERY_KEY, requestedKey))
			{
				if(this.session != null)
				{	
					// Query returns the raw statement text rather than a formatted one.
					return this.session.getText();					
				}
			}
			else
			{
				if(StringUtils.equalsIgnoreCase(SELECT_COLUMNS_KEY, requestedKey))
				{
					return builder.formatColumns(statement.getColumns());
				}
				else if(StringUtils.equalsIgnoreCase(TABLE_KEY, requestedKey))
				{
					return builder.formatTable(statement.getTable());
				}
				else if(StringUtils.equalsIgnoreCase(IS_JOIN_KEY, requestedKey))
				{
					return statement.getTable().hasJoin() ? "True" : "False";
				}
				else if(StringUtils.equalsIgnoreCase(JOIN_TABLE_KEY, requestedKey))
				{
					TableRef ref = statement.getTable();
					// Without a join, JoinTable falls through to the empty string.
					if(ref.hasJoin() && ref.getJoin() != null)
						return builder.formatTable(ref.getJoin().getTable());
				}
				else if(StringUtils.equalsIgnoreCase(CRITERIA_KEY, requestedKey))
				{
					// Criteria is formatted without resolving values, unlike ResolvedCriteria.
					return builder.formatCriteria(statement.getCriteria());    
				}
				else if(StringUtils.equalsIgnoreCase(RESOLVED_CRITERIA_KEY, requestedKey))
				{
					resolved.bind(statement);
					return resolved.formatCriteria(statement.getCriteria()); 	
				}
				else if(StringUtils.equalsIgnoreCase(ORDER_BY_KEY, requestedKey))
				{
					// OrderBy and GroupBy apply only to SelectListSource statements; Limit and
					// Offset apply only to KeyMaterial.
					if(statement instanceof SelectListSource)
					{
						return builder.formatOrderBy(((SelectListSource)statement).getOrderBy());
					}
				}
				else if(StringUtils.equalsIgnoreCase(GROUP_BY_KEY, requestedKey))
				{
					if(statement instanceof SelectListSource)
					{
						return builder.formatGroupBy(((SelectListSource)statement).getGroupBy());
					}
				}
				else if(StringUtils.equalsIgnoreCase(LIMIT_KEY, requestedKey))
				{
					if(statement instanceof KeyMaterial)
					{
						return builder.render(((KeyMaterial)statement).getLimit());
					}
				}
				else if(StringUtils.equalsIgnoreCase(OFFSET_KEY, requestedKey))
				{
					if(statement instanceof KeyMaterial)
					{
						return builder.render(((KeyMaterial)statement).getOffset());
					}
				}
				else if(StringUtils.equalsIgnoreCase(INSERT_SELECT_KEY, requestedKey))
				{
					if(statement instanceof InsertCommand)
					{
						if(((InsertCommand)statement).getQuery() != null)
						 return builder.formatStatement(statement);
					}
				}
				else if(StringUtils.equalsIgnoreCase(UPDATE_SELECT_KEY, requestedKey))
				{
					if(statement instanceof ExistsSubquery)
					{
						if(((ExistsSubquery)statement).getSelectQuery() != null)
						 return builder.formatStatement(statement);
					}
				}
				else if(StringUtils.equalsIgnoreCase(UPSERT_SELECT_KEY, requestedKey))
				{
					// UPSERT is detected by type and then cast to InsertCommand.
					if(statement.getType() == OperationType.UPSERT)
					{
						if(((InsertCommand)statement).getQuery() != null)
						 return builder.formatStatement(statement);
					}
				}
				else if(StringUtils.equalsIgnoreCase(DELETE_SELECT_KEY, requestedKey))
				{
					if(statement instanceof InSubquery)
					{
						if(((InSubquery)statement).getSelectQuery() != null)
						 return builder.formatStatement(statement);	
					}
				}
				else if(StringUtils.equalsIgnoreCase(BULK_OPERATION_COLUMNS_KEY, requestedKey))
				{
					// The first matching statement kind wins. An InSubquery yields its subquery's
					// columns; the others yield the statement's own columns.
					if(statement instanceof InsertCommand)
					{
						if(((InsertCommand)statement).getQuery() != null)
						 return builder.formatColumns(statement.getColumns());
					}
					if(statement instanceof ExistsSubquery) 
					{
						if(((ExistsSubquery)statement).getSelectQuery() != null)
						 return builder.formatColumns(statement.getColumns());
					}
					if(statement.getType() == OperationType.UPSERT)
					{
						if(((InsertCommand)statement).getQuery() != null)
						{
							return builder.formatColumns(statement.getColumns());
						}
					}
					if(statement instanceof InSubquery)
					{
						if(((InSubquery)statement).getSelectQuery() != null)
						{
							return builder.formatColumns(((InSubquery)statement).getSelectQuery().getColumns());
						}
					}
				}
				else if(StringUtils.equalsIgnoreCase(TEMP_TABLE_COLUMNS_KEY, requestedKey))
				{
					// Unlike BulkOperationColumns, this key returns the columns of the inner query
					// in every case.
					if(statement instanceof InsertCommand)
					{
						if(((InsertCommand)statement).getQuery() != null)
						 return builder.formatColumns(((InsertCommand)statement).getQuery().getColumns());
					}
					if(statement instanceof InSubquery)
					{
						if(((InSubquery)statement).getSelectQuery() != null)
						{
							return builder.formatColumns(((InSubquery)statement).getSelectQuery().getColumns());	
						}
					}
					if(statement instanceof ExistsSubquery)
					{
						if(((ExistsSubquery)statement).getSelectQuery() != null)
						 return builder.formatColumns(((ExistsSubquery)statement).getSelectQuery().getColumns());
					}
					if(statement.getType() == OperationType.UPSERT)
					{
						if(((InsertCommand)statement).getQuery() != null)
						 return builder.formatColumns(((InsertCommand)statement).getQuery().getColumns());
					}
				}
				else if(StringUtils.equalsIgnoreCase(NULL_UPDATES_KEY, requestedKey))
				{
					// Uses a new QueryBuilder, not the SqlBuilder above.
					return new QueryBuilder().nullUpdateColumns(statement);
				}
				else if(StringUtils.equalsIgnoreCase(IS_SCHEMA_ONLY_KEY, requestedKey))
				{
					return this.mode == 2 ? "True" : "False";
				}
			}
		}
		 // Reached for unknown keys, statement kinds that do not match, and null statements or
		 // inner queries.
		 return "";		
	}

}
