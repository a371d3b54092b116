/*
 * Rewrites a parsed SQL query in two ways. Select-list column names that change when unquoted are
 * replaced by their unquoted form. Non-aggregate aliased expressions in the column list are
 * replaced by a reference to a new named parameter whose default value comes from the expression.
 * The parameter list passed in is extended in place, and paramNames tracks every name in use so
 * that each generated name differs from the ones before it.
 */
package NorriTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class ColumnParamRewriter extends SqlQueryRewriter
{
	private ConnectionProperties connection;

	private ParameterList parameters;

	private List<String> paramNames;

	public ColumnParamRewriter(final ConnectionProperties connection,
			final ParameterList parameters)
	{

		this.connection = connection;
		this.parameters = parameters;

		// Seeded with the caller's parameter names. When the list is null this stays empty, and
		// rewriteFunction always defers to the base class.
		this.paramNames = new ArrayList<String>();
		if(this.parameters != null)
			for(int i = 0; i < parameters.size(); i++)
			{
				paramNames.add(parameters.get(i).getName());
			}
	}

	@Override
	protected ColumnRef2 rewriteSelectClause(final ColumnRef2 columnRef)
			throws Exception
	{

		final String column = columnRef.getColumn();
		if(!StringUtils.isNullOrEmpty(column))
		{
			String x = SqlTypes.unquote(column);
			if(!StringUtils.areEqual(column, x))
			{

				String alias = columnRef.getAlias();
				// An alias equal to the quoted column was implicit, so it follows the unquoted
				// name; any other alias is kept as written.
				if(StringUtils.areEqual(column, alias))
					alias = x;

				return new ColumnRef2(columnRef.getSchema(), columnRef.getTable(), x,
						alias, columnRef.getDataType(), columnRef.getPrecision(), columnRef
						.getScale(), columnRef.getFlags());
			}
		}
		return super.rewriteSelectClause(columnRef);
	}

	@Override
	protected BaseNamedItem rewriteFunction(final BaseNamedItem node)
			throws Exception
	{

		ResultCollector metadata = null;

		if(clauseKind == ClauseType.COLUMNS
				&& node instanceof AliasedExpr && !node.isAggregate() && parameters != null)
		{
			final AlgorithmParams params = node.getParams();
			final DataType dataType = params.getType();

			if(dataType == DataType.NULL)
				return node;

			// Counts up from 0 past names already taken, so with param0 in use the new name is
			// param1; adding it to paramNames below keeps the next call from reusing it.
			final String paramName = uniqueName("param", paramNames, 0);

			// create a function reference node for this function
			AliasedExpr refNode = null;

			if(node.hasAlias())
			{
				refNode = new AliasedExpr(node.getParent(), node.getName(), node
						.getAlias(), new ColumnRef("@" + paramName));
			}
			else
			{
				refNode = new AliasedExpr(node.getParent(), node.getName(),
						new ColumnRef("@" + paramName));
			}

			// create a new parameter for this function
			// obtain a default value
			paramNames.add(paramName);

			Parameter param;

			if(dataType == DataType.BOOLEAN)
			{
				param = new Parameter(paramName, Types.BOOLEAN, params
						.asBoolean(false));
			}
			else if(dataType == DataType.NUMBER)
			{
				param = new Parameter(paramName, Types.DOUBLE, params
						.getDouble(0D));
			}
			else if(dataType == DataType.STRING)
			{
				int paramType = Types.VARCHAR;

				// Column types of the statement's table are fetched only for string values, at
				// most once per call, to decide whether the default becomes a date or stays a
				// string.
				if(metadata == null)
				{
					String tableName = SqlTypes.unquote(currentStatement
							.getTableName());
					metadata = new ResultCollector(connection.getColumns(null, null, tableName));
				}

				final String colName = node.getName();

				if(metadata.hasColumn(colName))
				{
					paramType = metadata.getColumnType(colName);
				}

				if(paramType == Types.DATE || paramType == Types.TIMESTAMP)
					param = new Parameter(paramName, paramType, params
							.getDate(DateConverter.now()));
				else
					param = new Parameter(paramName, paramType, params
							.getString(""));
			}
			else
			{
				param = new Parameter(paramName, params.getValue());
			}

			parameters.add(param);

			return refNode;
		}
		return super.rewriteFunction(node);
	}

	private static String uniqueName(String prefix, List<String> list,
			int counter)
	{
		while(list.contains(prefix + counter))
			++counter;

		return prefix + counter;
	}
}
