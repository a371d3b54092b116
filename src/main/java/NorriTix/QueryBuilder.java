/*
 * Two kinds of work share one instance. The string methods test a BaseStatement's runtime type and
 * either render SQL through SqlBuilder, using the dialect configured in ConfigReader, or join
 * names and values into comma lists. The result methods hold a current ExecutionOptions in
 * resultSet; each one replaces it with a wrapped or in-memory result and returns this, so calls
 * can be chained and getResultSet reads the end of the chain. setLimit and setOffset share cached
 * page state, and the procedure methods cast the context to ProviderConnection.
 */
package NorriTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Builds SQL text and comma-separated name, value and type lists from a parsed statement. When the
 * statement is not of the expected kind, the *Sql accessors return null and every other method
 * returns an empty string, "*" or "false", never an exception.
 * Built on a context and a result, it also builds results: rows given, rows limited, a page of
 * the rows, rows sorted and projected for a statement, items read as a table's rows, and the rows
 * of a procedure.
 */
public class QueryBuilder
{
	/**
	 * The current result of a builder chain; each result method swaps it for the result it builds.
	 */
	private ExecutionOptions resultSet;
	/**
	 * Passed to every result set this builder creates; pageValue uses it to evaluate parameters
	 * when it is a RequestContext, and the procedure methods require a ProviderConnection.
	 */
	private DateContext connection;

	/**
	 * With both fields null, only the string methods, limit and the page methods work; limit and
	 * page then give empty results, and paginate, sort and sortWith throw "Result set is not
	 * ready."
	 */
	public QueryBuilder() {
	}

	public QueryBuilder(DateContext connection, ExecutionOptions resultSet) {
		this.connection = connection;
		this.resultSet = resultSet;
	}

    public static final String TABLE = "Table";
    public static final String JOIN_TABLE = "JoinTable";
    public static final String TEMP_SELECT_TABLE = "TempSelectTable";
       
    public static final String QUERY = "Query";
    public static final String INSERT_SELECT = "InsertSelect";
    public static final String UPSERT_SELECT = "UpsertSelect";
    public static final String UPDATE_SELECT = "UpdateSelect";
    public static final String DELETE_SELECT = "DeleteSelect";
    
    public static final String ALIASED_QUERY = "AliasedQuery";
    public static final String MS_QUERY = "MSQuery";
    
    public static final String CRITERIA = "Criteria";
    public static final String CRITERIA_Q = "Criteriaq";
    public static final String CRITERIA_TEMP_DB = "CriteriaTempDB";
    
    public static final String ORDER_BY = "OrderBy";
    public static final String ORDER_BY_Q = "OrderByq";
    
    public static final String GROUP_BY = "GroupBy";
    public static final String GROUP_BY_Q = "GroupByq";
    
    public static final String LIMIT = "Limit";
    public static final String OFFSET = "Offset";
    
    public static final String SELECT_COLUMNS = "SelectColumns";
    public static final String PARAMETER_NAMES = "ParameterNames";
    public static final String PARAMETER_VALUES = "ParameterValues";
    public static final String PARAMETER_DATA_TYPES = "ParameterDataTypes";
    public static final String IS_JOIN = "IsJoin";
    public static final String IS_SCHEMA_ONLY = "IsSchemaOnly";
    public static final String NULL_UPDATES = "NullUpdates";
        
    public static final String BULK_OPERATION_COLUMNS = "BulkOperationColumns";
        
    public static final String TEMP_TABLE_COLUMNS = "TempTableColumns";
    
    /**
     * An InsertCommand that carries a query, as in INSERT ... SELECT, gives the SQL of that query,
     * rendered through generateSql.
     */
    public String tableSql(BaseStatement statement) throws RSBException {
		if (statement instanceof InsertCommand && ((InsertCommand)statement).getQuery() != null){                     
			return generateSql(((InsertCommand)statement).getQuery());  
		} 
		else {
			return null;
		} 
    }
    
    /**
     * Renders a SELECT * over the table of an ExistsSubquery, which joinQuery builds, rather than
     * the statement itself.
     */
    public String joinTableSql(BaseStatement statement) throws RSBException {
		if (statement instanceof ExistsSubquery && ((ExistsSubquery)statement).getTable() != null){                   
			return generateSql(joinQuery(statement));  
		} 
		else {
			return null;
		} 
    }
    
    public String tempTableSql(BaseStatement statement) throws RSBException {
		// subquery walks the criteria on each call, so the test and the render each search the
		// WHERE tree.
		if (statement instanceof ExistsSubquery && subquery(statement) != null){                   
			return generateSql(subquery(statement));  
		} 
		else {
			return null;
		} 
    }
    
    public String querySql(BaseStatement statement) throws RSBException {
		// Same as tempTableSql, but for an InSubquery: the first query found in its WHERE clause
		// is rendered.
		if (statement instanceof InSubquery && subquery(statement) != null){                  
			return generateSql(subquery(statement));  
		} 
		else {
			return null;
		} 
    }
        
    /**
     * The branches are tried in order, so for an ExistsSubquery a query in its WHERE wins over its
     * table, and the source name is then the query's raw text, not a table name. Any other
     * statement gives "".
     */
    public String sourceName(BaseStatement statement) throws RSBException {
		String tblName = "";
		if (statement instanceof InsertCommand && ((InsertCommand)statement).getTable() != null){                  
			tblName = ((InsertCommand)statement).getTable().getFullName();   
		}
		else if (statement instanceof InSubquery && subquery(statement) != null){      
			tblName = subquery(statement).getText();
		}
		else if (statement instanceof ExistsSubquery && subquery(statement) != null){     
			tblName = subquery(statement).getText(); 
		}
		else if (statement instanceof ExistsSubquery && ((ExistsSubquery)statement).getTable() != null){   	
			tblName = ((ExistsSubquery)statement).getTable().getFullName();    
		}
                     
		return tblName;
    }
    
    public String sqlOf(BaseStatement statement) throws RSBException {
		return generateSql(statement);
    }
    
    /**
     * Parses the text and renders it again through the configured dialect. Any failure, including
     * the RSBException thrown by generateSql, returns the input unchanged, so the caller cannot
     * tell whether normalizing took place.
     */
    public String normalizeSql(String sql) throws RSBException {
        try
        {
        	QueryRequest request = QueryRequest.parse(sql);
            return generateSql(request.getStatement());
        }
        catch (Exception e)
        { 
        	return sql;                  
        }
	}
    
    /**
     * Builds the column list a SELECT should request. Named expressions are dropped. A function
     * call the matcher accepts is kept whole as call text. Any other call contributes only the
     * plain columns among its arguments. colNames drops repeated names, but names inside kept
     * calls are not recorded, so such a column can also appear on its own. Example: a, COUNT(b)
     * not matched, a gives "a,b".
     */
    public String selectColumns(FunctionMatcher matcher, BaseStatement statement) throws RSBException {
		StringBuffer buffer = new StringBuffer();
		if (statement instanceof SelectListSource && statement.getColumns() != null) {
			List colNames = new ArrayList();
            for (BaseNamedItem colDef : (ColumnDefList<BaseNamedItem>) statement.getColumns()) {
    			// Named expressions add nothing to the list.
    			if (colDef instanceof NamedExpression) {
    			}
    			else if (colDef instanceof FunctionCall) {
    				if (matcher.matches(statement.getTableName(), (FunctionCall)colDef)) {
	    				appendFunctionCall((FunctionCall)colDef, buffer);
	    			}
	    			else {
	    				appendFunctionColumns((FunctionCall)colDef, buffer, colNames);
	    			}
    			}
    			else {
    				String colName = colDef.getName();
    				if (colNames.contains(colName)) {
    				}
    				else {
    					colNames.add(colName);
    					if (buffer.length() > 0) {
    						buffer.append(",");
    					}
    					buffer.append(colName);
    				}
    			}
            }
		}
  		// "*" also results when every column was skipped, so an empty list never reaches the
  		// caller.
  		if (buffer.length() == 0) {
  			buffer.append("*");
  		}
   
		return buffer.toString();
    }
    
    public String whereClause(BaseStatement statement, ResultCollector collector, boolean isQuoted) throws RSBException {
		StringBuilder buffer = new StringBuilder();
		// appendCriteria maps aliases through statement.getColumns(), so that list must be
		// non-null whenever criteria exist.
		if (statement instanceof SelectListSource && statement.getCriteria() != null) {
            appendCriteria(statement.getCriteria(), buffer, collector, statement.getColumns(), isQuoted);
		}
		String wherePart = buffer.toString();
		// appendCriteria wraps the whole tree in one pair of parentheses, and this drops the outer
		// pair. Example: "((a = 1) AND (b = 2))" becomes "(a = 1) AND (b = 2)". Results of two
		// characters or fewer are kept as they are.
		if (wherePart.length() > 2){
		  wherePart = wherePart.substring(1, wherePart.length() - 1);
		}
		return wherePart;
    }
    
	/**
	 * Typed variant: it renders with the default SqlBuilder's SqlType and column types from the
	 * collector, and it keeps the outer parentheses.
	 */
	public String whereClauseDefault(BaseStatement statement, ResultCollector collector) throws RSBException {
		StringBuilder buffer = new StringBuilder();
		if (statement instanceof SelectListSource && statement.getCriteria() != null) {
		    appendCriteriaTyped(statement.getCriteria(), buffer , SqlBuilder.create().getSqlType(), statement.getColumns(), collector);  
		}
		return buffer.toString();
	}
	
	public String orderByClause(BaseStatement statement, boolean isQuoted) throws RSBException {
		StringBuilder buffer = new StringBuilder();
		// The statement must be both a KeyMaterial (for getOrderBy) and an ORDER BY holder; each
		// element is cast to SelectItem.
		if(statement instanceof KeyMaterial && ((KeyMaterial)statement).getOrderBy() != null)
		{
			ColumnDefList orderBy = ((KeyMaterial)statement).getOrderBy();
			int count = 0;
			for (Object column : orderBy) {
				SelectItem item = (SelectItem)column;
				if (count++ != 0) {
					buffer.append(", ");
				}
				if (isQuoted) {
					buffer.append("[" + render(item.getExpression()) + "]");
				}
				else {
					buffer.append(render(item.getExpression()));
				}
				// Every direction other than Asc is written as DESC. Example with quoting: "[a]
				// ASC, [b] DESC".
				buffer.append(" " + (item.getDirection() == SortDirection.Asc  ? "ASC" : "DESC"));
			}
		}
		return buffer.toString();
	}
	
	public String groupByClause(BaseStatement statement, boolean isQuoted) throws RSBException {
		StringBuilder buffer = new StringBuilder();
		if(statement instanceof SelectListSource && ((SelectListSource)statement).getGroupBy() != null)
		{
			ColumnDefList colNames = ((SelectListSource)statement).getGroupBy();
			int count = 0;
			for (Object colName : colNames) {
				// Entries that are not BaseNamedItem are skipped, and count only advances for
				// named entries, so no stray separator appears.
				if (colName instanceof BaseNamedItem) {
					if (count++ != 0) {
						buffer.append(", ");
					}
					if (isQuoted) {
						buffer.append("[" + ((BaseNamedItem)colName).getName() + "]");
					}
					else {
						buffer.append(((BaseNamedItem)colName).getName());
					}
				}
			}
		}
		return buffer.toString();
	}
	
	public String limitValue(BaseStatement statement) throws RSBException {
    	String limit = "";
    	// Requires both types: KeyMaterial supplies the limit and SelectListSource marks a plain
    	// SELECT.
    	if (statement instanceof KeyMaterial && statement instanceof SelectListSource) {
    		KeyMaterial limitCommand = (KeyMaterial) statement;    		    		
    		// number gives -1 for a missing or non-integer limit, which leaves "". A LIMIT 0 still
    		// gives "0".
    		if (number(limitCommand.getLimit()) >= 0) {
        		limit = "" + number(limitCommand.getLimit());
    		}
    	}
		return limit;
    }
    
    public String offsetValue(BaseStatement statement) throws RSBException {
		String offset = "";
    	if (statement instanceof KeyMaterial && statement instanceof SelectListSource) {    		
    		KeyMaterial limitCommand = (KeyMaterial) statement;
    		// As in limitValue: a missing or non-integer offset gives "", and 0 gives "0".
    		if (number(limitCommand.getOffset()) >= 0) {
        		offset = "" + number(limitCommand.getOffset());
    		}
    	} 
		return offset;
    }
    
    public String parameterNames(ParameterList parameterList) throws RSBException
    {
		String names = "";
		if (parameterList == null) {
			return names;
		}
        for (int i = 0; i < parameterList.size(); i++)
        {
            if (i > 0)
            {
            	names+= ",";
            }

            Parameter param = parameterList.get(i);
            names+=param.getName();           
        }
        return names;
    }
    
    /**
     * Collects each parameter's value in list order and joins them with commas via
     * StringUtils.join; a null list gives "".
     */
    public String parameterValues(ParameterList parameterList) throws RSBException
    {
    	String values = "";
    	if (parameterList == null) {
    		return values;
    	}
    	int size = parameterList.size();
    	String[] valueArray = new String[size];
    	for (int i = 0; i < size; i++) {
    		Parameter param = parameterList.get(i);
    		valueArray[i] = param.getValue();
    	}
    	values = StringUtils.join(",", valueArray);
        return values;
    }
    
    /**
     * Each parameter's data type code is turned into its SQL type name by
     * JdbcMetadataColumns.getSqlTypeName, comma-separated in list order.
     */
    public String parameterDataTypes(ParameterList parameterList) throws RSBException
    {
		String dataTypes = "";
		if (parameterList == null) {
			return dataTypes;
		}
        for (int i = 0; i < parameterList.size(); i++)
        {
            if (i > 0)
            {
            	dataTypes+= ",";
            }

            Parameter param = parameterList.get(i);
            dataTypes+=JdbcMetadataColumns.getSqlTypeName(param.getDataType());           
        }
        return dataTypes;
    }
    
    public String sourceSql(BaseStatement statement) throws RSBException
    {
    	String select = "";
        // Returns the statement's own text, not a regenerated one; any other statement type gives
        // "".
        if (statement instanceof SelectListSource || statement instanceof InsertCommand || statement instanceof ExistsSubquery || statement instanceof InSubquery || statement instanceof UnionQuery2)
        {
        	select = statement.getText();
        }
        return select;
    }
    
    public String isJoinFlag(BaseStatement statement) throws RSBException
    {
        // The flag is returned as the text "true" or "false", not a boolean.
        String isJoin = "false";
        if (statement instanceof SelectListSource && ((SelectListSource)statement).getJoins() != null && ((SelectListSource)statement).getJoins().size() > 0)
        {
            isJoin = "true";
        }

        return isJoin;
    }
    
    public String joinSchemaName(BaseStatement statement) throws RSBException
    {
        // With no joins the result stays the text "false"; otherwise it is the table name of the
        // final join only.
        String joinSchemaName = "false";
        if (statement instanceof SelectListSource && ((SelectListSource)statement).getJoins() != null && ((SelectListSource)statement).getJoins().size() > 0)
        {
            // Each join overwrites the result, so the last join's name is returned.
            Iterator<SelectStatement> it = ((SelectListSource)statement).getJoins().iterator();
            while (it.hasNext())
            {
                SelectStatement stmt = it.next();
                if (joinSchemaName.length() > 0)
                {
                    joinSchemaName += ",";
                }
                joinSchemaName = stmt.getTable().getTableName();
            }
        }

        return joinSchemaName;
    }
    
    public String nullUpdateColumns(BaseStatement statement) throws RSBException
    {
        StringBuffer columns = new StringBuffer(200);
        if (statement instanceof ExistsSubquery)
        {
            boolean columnNameExist = false;
            Iterator it = ((ExistsSubquery)statement).getColumns().iterator();
            while (it.hasNext())
            {
            	// Reset for each column, so one null column does not mark the ones after it.
            	columnNameExist = false;
                BaseNamedItem colDef = (BaseNamedItem) it.next();
                // setValue is called again for each test; every call returns the column's parent
                // item and evaluates it afresh.
                if (setValue(colDef) instanceof ColumnRef && !((ColumnRef) setValue(colDef)).isParameter() && setValue(colDef).evaluateValue().getValue() == null)
                {
                    columnNameExist = true;
                }
                else if (isParameter(setValue(colDef)))
                {
                	ColumnRef value = (ColumnRef) setValue(colDef);
                    if (value == null || value.evaluateValue().getValue() == null)
                    {
                        columnNameExist = true;
                    }
                }
                if (columnNameExist)
                {
                    if (columns.length() > 0)
                    {
                    	columns.append(",");
                    }
                    columns.append(colDef.getName());
                }
            }
        }
        return columns.toString();
    }
    
    /**
     * Lists the columns whose set value, evaluated and read with getString("") (default ""), is
     * the empty string. Columns with no set value are skipped.
     */
    public String defaultValueColumns(BaseStatement statement) throws RSBException
    {
        StringBuilder columns = new StringBuilder(256);
        if (statement instanceof ExistsSubquery)
        {
            Iterator it = (((ExistsSubquery)statement).getColumns()).iterator();
            while (it.hasNext())
            {
                BaseNamedItem colDef = (BaseNamedItem) it.next();
                if (setValue(colDef) != null)
                {
                	AlgorithmParams ap = setValue(colDef).evaluateValue();
                    if (ap != null && "".equals(ap.getString("")))
                    {
                        columns.append(colDef.getName()).append(",");
                    }
                }
            }
        }

        // Each name was appended with a trailing comma; this drops the last one, so "a,b," becomes
        // "a,b".
        if (columns.length() > 0)
        {
            return columns.substring(0, columns.length() - 1);
        }
        return "";
    }
    
    /**
     * The column names a statement writes, each in brackets, e.g. "[a],[b]". An insert gives its
     * explicit column list, whose elements must be Strings for the cast below. An ExistsSubquery
     * gives its own set columns in both of its branches. An InSubquery gives the select columns of
     * its WHERE query. Anything else gives "".
     */
    public String bracketedColumnNames(BaseStatement statement) throws RSBException
    {
        ColumnDefList columnNames = null;
        if (statement instanceof InsertCommand && ((InsertCommand)statement).getTable() != null)
        {
        	columnNames = ((InsertCommand)statement).getColumnNames();   
        }
        else if (statement instanceof ExistsSubquery && subquery(statement) != null)
        {
            columnNames = columnNames(statement.getColumns());
        }
        else if (statement instanceof ExistsSubquery && ((ExistsSubquery)statement).getTable() != null)
        {
        	columnNames = columnNames(statement.getColumns());
        }
        else if (statement instanceof InSubquery && subquery(statement) != null)
        {
            columnNames = columnNames(subquery(statement).getColumns());      
        } 
        
        if (columnNames != null)
        {
            StringBuilder out = new StringBuilder();
            for (Object c : columnNames)
            {
            	String column = (String)c;
                if (out.length() > 0)
                	out.append(",");
                out.append("[" + column + "]");
            }

            return out.toString();
        }
        else
        {
            return "";
        }
    }
    
    /**
     * Same form as bracketedColumnNames, with different sources. An insert gives the select
     * columns of its query, or "" when it has none. An ExistsSubquery with a WHERE query gives
     * that query's columns instead of its own.
     */
    public String bracketedGroupNames(BaseStatement statement) throws RSBException
    {
        ColumnDefList groupNames = null;
        if (statement instanceof InsertCommand && ((InsertCommand)statement).getTable() != null)
        {
            groupNames = ((InsertCommand)statement).getQuery() == null ? null : columnNames(((InsertCommand)statement).getQuery().getColumns());   
        }
        else if (statement instanceof ExistsSubquery && subquery(statement) != null)
        {
            groupNames = columnNames(subquery(statement).getColumns());
        }
        else if (statement instanceof ExistsSubquery && ((ExistsSubquery)statement).getTable() != null)
        {
            groupNames = columnNames(statement.getColumns());
        }
        else if (statement instanceof InSubquery && subquery(statement) != null)
        {
            groupNames = columnNames(subquery(statement).getColumns());      
        } 
        
        if (groupNames != null)
        {
            StringBuilder out = new StringBuilder();
            for (Object c : groupNames)
            {
            	String column = (String)c;
                if (out.length() > 0)
                	out.append(",");
                out.append("[" + column + "]");
            }

            return out.toString();
        }
        else
        {
            return "";
        }
    }
    
    /**
     * Walks a function's arguments depth first, so F(a, G(b, a)) adds a and b once each. Arguments
     * that are not BaseNamedItem are skipped. colNames is shared with selectColumns, so names seen
     * outside the call are not repeated.
     */
    private void appendFunctionColumns(FunctionCall call, StringBuffer buffer, List colNames) {
        Iterator it = call.getArguments().iterator();
        
    	while (it.hasNext()) {
    		AbstractKeyParameter parameter = (AbstractKeyParameter)it.next();
    		if (parameter instanceof BaseNamedItem) {
				BaseNamedItem column = (BaseNamedItem)parameter;
				if (column instanceof FunctionCall) {
	    			appendFunctionColumns((FunctionCall)column, buffer, colNames);
	    		}
	    		else {
    				String colName = column.getName();
		    		if (colNames.contains(colName)) {
		    		}
		    		else {
		    			colNames.add(colName);
		    			if (buffer.length() > 0) {
		    				buffer.append(",");
		    			}
		    			buffer.append(colName);
	    			}
	    		}
			}
		}
    }
    
    /**
     * Writes name(args) with arguments separated by commas, e.g. F(a,G(b)), preceded by a comma
     * when the buffer already holds text.
     */
    private void appendFunctionCall(FunctionCall call, StringBuffer buffer) {
        if(buffer.length() > 0) {
			buffer.append(",");
		}
		boolean first = true;
		buffer.append(call.getName() + "(");
        Iterator it = call.getArguments().iterator();
    	while (it.hasNext()) {
    		AbstractKeyParameter parameter = (AbstractKeyParameter)it.next();
    		if (parameter instanceof BaseNamedItem) {
				BaseNamedItem column = (BaseNamedItem)parameter;
				if (column instanceof FunctionCall) {
					if (first) {
						first = false;
					}
					else {
	 					buffer.append(",");
					}
					// A nested call is rendered into its own empty buffer, because
					// appendFunctionCall adds a leading comma to a non-empty buffer; writing
					// straight into buffer would give "F(a,,G(b))".
					StringBuffer inner = new StringBuffer();
					appendFunctionCall((FunctionCall)column, inner); 
                    buffer.append(inner);
				}
				else {
					if (first) {
						first = false;
					}
					else {
	 					buffer.append(",");
					}
					buffer.append(column.getName());
				}
			}
		}
        buffer.append(")");
    }
    
    /**
     * Renders a criteria tree as nested parenthesised text. Composites become "(left AND right)"
     * or "(left OR right)". A leaf becomes "(column OP value)": a bound parameter is turned into a
     * typed literal, an unbound parameter keeps its name, and any other value is formatted by
     * AlterParser with no SQL type.
     */
    private void appendCriteria(AbstractKeyParameter  criteria, StringBuilder buffer, 
    		ResultCollector collector, ColumnDefList colDefs, boolean isQuoted) throws RSBException {
		if (criteria instanceof CompositeCondition) {
			CompositeCondition compositeCriteria = (CompositeCondition)criteria;
			buffer.append("(");
			appendCriteria(compositeCriteria.getLeft(), buffer, collector, colDefs, isQuoted);
			buffer.append(" ");
			switch (compositeCriteria.getOperator()){
			    case And:
		            buffer.append("AND ");
		            break;
				case Or:
		            buffer.append("OR ");
		            break;
			}
			appendCriteria(compositeCriteria.getRight(), buffer, collector, colDefs, isQuoted);
            buffer.append(")");
		}
		else {
			// Any criterion that is not a CompositeCondition must be a ComparisonCondition, or
			// this cast throws.
			ComparisonCondition comparison = (ComparisonCondition)criteria;
			String columnName = comparison.getColumnName();
	  
			// Map an alias used in the criteria back to the selected column name.
			Iterator it = colDefs.iterator();
    		while (it.hasNext()) {
				BaseNamedItem colDef = (BaseNamedItem)it.next();
	            if (colDef instanceof FunctionCall) {
					continue;
				}
				// Every non-function column is checked and the last match wins; getAlias is called
				// on each, so each must return non-null here, unlike the null-guarded check in
				// appendCriteriaTyped.
				if (colDef.getAlias().equals(columnName)) {
					columnName = colDef.getName();
				}
			}
	  
    		buffer.append("(");
    		if (isQuoted) {
  		        buffer.append("[" + columnName + "]");
    		}
    		else {
  		        buffer.append(columnName);
    		}
			buffer.append(" ").append(comparison.getOperator().toUpperCase()).append(" ");
    
    		AbstractKeyParameter  rightOperand = comparison.getRight();
    		if (isParameter(comparison.getRight())) {
    			ColumnRef ref = (ColumnRef)comparison.getRight();
    			// The literal's type follows the collector's SystemDataType: only "string", or a
    			// column the collector lacks, stays STRING; any other type, e.g. "int", makes it
    			// NUMBER.
    			if (ref != null && ref.evaluateValue().getValue() != null) {
    				DataType dataType = DataType.STRING;
    				String sysDataType = "string";
    				if (collector.hasColumn(columnName)) {
    					sysDataType = collector.getColumnProperty(columnName, "SystemDataType").toLowerCase();
    				}
    				if (!sysDataType.equals("string")) {
    					dataType = DataType.NUMBER;
    				}
    				rightOperand = new ColumnRef(dataType, ref.evaluateValue().getString(null));
    			}
    		}
    
    		// A parameter that had no bound value keeps its placeholder name in the text.
    		if (isParameter(rightOperand)) {
				buffer.append(((ColumnRef)rightOperand).getParameterName());
			}
			else {
			    try
                {
        			buffer.append(AlterParser.formatFor(rightOperand.evaluateValue(), null));
                }
                catch (Exception e)
                {
                   throw new RSBException("", StringUtils.describe(e), e);
                }
			}
            buffer.append(")");
		}
    }
    
    /**
     * Typed renderer behind whereClauseDefault. The left side must be a BaseNamedItem, whose name
     * is mapped back through aliases like appendCriteria. The column type comes from the collector
     * and defaults to VARCHAR. appendOperand and appendRightOperand render each side for that
     * type. A comparison with no operator renders only its left side, e.g. "(col)".
     */
    private void appendCriteriaTyped(AbstractKeyParameter  criteria, StringBuilder buffer, 
    		SqlType sqlBuilder, ColumnDefList colDefs, ResultCollector collector) throws RSBException {
		if (criteria instanceof CompositeCondition) {
			CompositeCondition compositeCriteria = (CompositeCondition)criteria;
			buffer.append("(");
			appendCriteriaTyped(compositeCriteria.getLeft(), buffer, sqlBuilder, colDefs, collector);
			buffer.append(" ");
			switch (compositeCriteria.getOperator()){
			    case And:
		            buffer.append("AND ");
		            break;
				case Or:
		            buffer.append("OR ");
		            break;
			}
		
			appendCriteriaTyped(compositeCriteria.getRight(), buffer, sqlBuilder, colDefs, collector);
            buffer.append(")");
		}
		else {
			String columnName;
			ComparisonCondition comparison = (ComparisonCondition)criteria;
			columnName = ((BaseNamedItem)comparison.getLeft() ).getName();
	
			Iterator it = colDefs.iterator();
            while (it.hasNext()) {
				BaseNamedItem colDef = (BaseNamedItem)it.next();
	            if (colDef instanceof FunctionCall) {
					continue;
				}
				// Unlike appendCriteria, this compares against the alias null-safely and also
				// tolerates a null name.
				if (columnName != null && columnName.equals( colDef.getAlias())) {
					columnName = colDef.getName();
				}
			}
	
            int columnType = Types.VARCHAR;
			if (collector.hasColumn(columnName)){
				columnType = collector.getColumnType(columnName);				
			}
			
            buffer.append("(");
			appendOperand(comparison, buffer, sqlBuilder, columnType);
            if (comparison.getOperator() != null && comparison.getOperator().length() > 0) { 
                buffer.append(" ").append(comparison.getOperator().toUpperCase()).append(" ");
                appendRightOperand(comparison, buffer, comparison.getRight(), sqlBuilder, columnType);
            }
            buffer.append(")");
		}
    }
	
	/**
	 * Renders the left side of a comparison. A function call is rendered by a fresh SqlBuilder,
	 * and a parameter by its own toSql. Any other value is formatted for sqlType; on TIMESTAMP or
	 * DATE columns it is wrapped in TIMESTAMP(...), on TIME in TIME(...). It stays bare when the
	 * right side is a parameter or a function, since that side is not wrapped either.
	 */
	private void appendOperand(ComparisonCondition comparison, StringBuilder buffer, 
    		SqlType sqlType, int columnType) throws RSBException {
		if (comparison.getLeft() instanceof FunctionCall) {
			SqlBuilder builder = null;
			try {
				builder = SqlBuilder.create();
				builder.render(comparison.getLeft());
			} catch (Exception e) {
				throw new RSBException("", StringUtils.describe(e), e);
			}
			try {
				// The rendered text is read through getSql after render, unlike
				// appendRightOperand, which appends render's return value.
				buffer.append(builder.getSql());
			} catch (Exception e) {
				throw new RSBException("", StringUtils.describe(e), e);
			}
        } else {
        	if (isParameter(comparison.getLeft())) {
                buffer.append(((ColumnRef)comparison.getLeft()).toSql(sqlType));
            } else {
                AlgorithmParams leftOperand = null;
				try {
					leftOperand = comparison.getLeft().evaluateValue();
				} catch (Exception e) {
					throw new RSBException("", StringUtils.describe(e), e);
				}
                if (columnType == Types.TIMESTAMP || columnType == Types.DATE) {
                	if (isParameter(comparison.getRight()) || comparison.getRight() instanceof FunctionCall) {
                    	buffer.append(AlterParser.formatFor(leftOperand, sqlType));
                    }
                    else {
                    	buffer.append("TIMESTAMP(" + AlterParser.formatFor(leftOperand, sqlType) + ")");
                    }
                } else if (columnType == Types.TIME) {
                    if (isParameter(comparison.getRight()) || comparison.getRight() instanceof FunctionCall) {
                    	buffer.append(AlterParser.formatFor(leftOperand, sqlType));
                    } else {
                    	buffer.append("TIME(" + AlterParser.formatFor(leftOperand, sqlType) + ")");
                    }
                } else {
                    buffer.append(AlterParser.formatFor(leftOperand, sqlType));
                }
            }
		}
		
	}

    /**
     * Renders the right side of a comparison for the column's JDBC type. On a BOOLEAN column any
     * literal becomes 1 or 0. On a date, time or timestamp column a literal is parsed by
     * DateConverter, reformatted as yyyy-MM-dd HH:mm:ss and wrapped in TIMESTAMP(...), or
     * TIME(...) for TIME. Other literals are formatted for sqlType as they are.
     */
    private void appendRightOperand(ComparisonCondition comparison, StringBuilder buffer, AbstractKeyParameter rightOperand,
    		SqlType sqlType, int columnType) throws RSBException {
    	if (comparison.getRight() instanceof FunctionCall) {
			SqlBuilder builder = null;
			try {
				builder = SqlBuilder.create();
                buffer.append(builder.render(comparison.getRight()));
			} catch (Exception e) {
				throw new RSBException("", StringUtils.describe(e), e);
			}
        } else if (isParameter(rightOperand)) {
            buffer.append(((ColumnRef)rightOperand ).toSql(sqlType));
        } else {
        	AlgorithmParams value = null;
            try {
            	value = rightOperand.evaluateValue();
			} catch (Exception e) {
				throw new RSBException("", StringUtils.describe(e), e);
			}
            AlgorithmParams param = value;
            if (columnType == Types.BOOLEAN) {
                try {
                	// asBoolean(false) treats a value it cannot read as false, so it renders "0".
                	param = new AlgorithmParams(DataType.BOOLEAN, param.asBoolean(false) ? "1" : "0");
                } catch (Exception e) {
					throw new RSBException("", StringUtils.describe(e), e);
				}
                buffer.append(param.getString(""));
            } else if(columnType == Types.TIMESTAMP || columnType == Types.TIME || columnType == Types.DATE){
            	if (isParameter(comparison.getRight()) || comparison.getRight() instanceof FunctionCall) {
                	buffer.append(AlterParser.formatFor(param, sqlType));
                }
                else{
                	DateConverter date = DateConverter.parse(param.getString(""));                	
                	if (columnType == Types.TIMESTAMP || columnType == Types.DATE){
	                	try {
	                		param = new AlgorithmParams(DataType.STRING, date.format("yyyy-MM-dd HH:mm:ss"));
	            		} catch (Exception e) {
	            			throw new RSBException("", StringUtils.describe(e), e);
	            		}
	                	buffer.append("TIMESTAMP(" + AlterParser.formatFor(param, sqlType) + ")"); 
                	}
                	else {
	                	try {
	                		param = new AlgorithmParams(DataType.STRING, date.format("yyyy-MM-dd HH:mm:ss"));
	            		} catch (Exception e) {
	            			throw new RSBException("", StringUtils.describe(e), e);
	            		}
	            		buffer.append("TIME(" + AlterParser.formatFor(param, sqlType) + ")"); 
                	}        	
                }
            } 
            else {
                buffer.append(AlterParser.formatFor(param, sqlType));
            }
        }
	}
    
    private String generateSql(BaseStatement statement)	throws RSBException {          
    	try
    	{
    		// Falls back to the Sqlite dialect when none is configured.
        	Object dialect = ConfigReader.instance.getOption(MetadataOption.Dialect);
        	// An option that is not a SqlDialectBase is ignored in the same way as a missing one.
        	// Every failure while rendering is wrapped in an RSBException carrying
        	// StringUtils.describe(e).
        	if (null == dialect) {
        		return SqlBuilder.create().append(statement).getSql();
        	}
        	else if (dialect instanceof SqlDialectBase) {
        		return SqlBuilder.create((SqlDialectBase)dialect).append(statement).getSql();
        	}
        	else {
        		return SqlBuilder.create().append(statement).getSql();
        	}
    	}
    	catch (Exception e)
    	{
    	   throw new RSBException("", StringUtils.describe(e), e);
    	}
	}
  

    /**
     * Whether the expression is a parameter: ? or @name.
     */
    private static boolean isParameter(AbstractKeyParameter e) {
        // A null expression gives false, since instanceof fails on null.
        return e instanceof ColumnRef && ((ColumnRef) e).isParameter();
    }

    /**
     * The value an UPDATE sets a column to.
     */
    private static AbstractKeyParameter setValue(BaseNamedItem column) {
        return column.getParentItem();
    }

    /**
     * The first query in the statement's WHERE, as UPDATE ... WHERE x IN (SELECT ...), or null.
     */
    private static KeyMaterial subquery(BaseStatement statement) {
        // Every query in the tree is collected, but only the first is used; the left side is
        // searched first, so in "a IN (q1) OR b IN (q2)" q1 wins.
        List<KeyMaterial> found = new ArrayList<KeyMaterial>();
        findQuery(statement.getCriteria(), found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Descends only through AND/OR composites and NOT; queries are not searched inside, and other
     * leaves add nothing. A between condition whose getQuery is null adds null, which subquery
     * then returns as if nothing was found.
     */
    private static void findQuery(AbstractKeyParameter e, List<KeyMaterial> found) {
        if (e instanceof BetweenCondition) {
            found.add(((BetweenCondition) e).getQuery());
        } else if (e instanceof SourceHolder) {
            found.add(((SourceHolder) e).getSource());
        } else if (e instanceof CompositeCondition) {
            findQuery(((CompositeCondition) e).getLeft(), found);
            findQuery(((CompositeCondition) e).getRight(), found);
        } else if (e instanceof NotCondition) {
            findQuery(((NotCondition) e).getOperand(), found);
        }
    }

    /**
     * SELECT * FROM the table the statement changes.
     */
    private static BaseStatement joinQuery(BaseStatement statement) {
        // The select has only its FROM and one star column set, so it renders as SELECT * over the
        // statement's table.
        SelectListSource select = new SelectListSource(null);
        select.setFrom(statement.getTable());
        ColumnDefList<BaseNamedItem> columns = new ColumnDefList<BaseNamedItem>();
        columns.add(new StarColumn());
        select.setColumns(columns);
        return select;
    }

    /**
     * The names of columns: a list of names, or of select items.
     */
    private static ColumnDefList<String> columnNames(ColumnDefList columns) {
        ColumnDefList<String> res = new ColumnDefList<String>();
        for (Object c : columns) {
            // Elements that are not BaseNamedItem go through String.valueOf, so a null element
            // becomes the text "null".
            res.add(c instanceof BaseNamedItem ? ((BaseNamedItem) c).getName() : String.valueOf(c));
        }
        return res;
    }

    /**
     * Renders with the default dialect, not the configured one, and wraps any failure in an
     * RSBException.
     */
    private static String render(AbstractKeyParameter e) throws RSBException {
        try {
            return SqlBuilder.create().render(e);
        } catch (Exception ex) {
            throw new RSBException("", StringUtils.describe(ex), ex);
        }
    }

    /**
     * The value of a LIMIT or OFFSET, -1 when there is none.
     */
    private static int number(AbstractKeyParameter e) {
        // Example: a LIMIT of 10 gives 10; a missing expression, or text toInt cannot read, gives
        // -1.
        return e == null ? -1 : StringUtils.toInt(e.evaluateValue().getString(null), -1);
    }

    // ---- results

    /**
     * The rows given, each a vector of values for the columns.
     */
    public QueryBuilder fromRows(ColumnInfo[] metaData, Vector<Vector> rows) throws Exception {
        // The rows are loaded into the in-memory result before it becomes the current result.
        InMemoryResultSet rdr = new InMemoryResultSet(connection, metaData, rows);
        rdr.load();
        resultSet = rdr;
        return this;
    }

    /**
     * The one row given, a vector of values for the columns.
     */
    public QueryBuilder fromRow(ColumnInfo[] metaData, Vector row) throws Exception {
        // Wraps the single row in a list, so a row serves as a one-row result.
        Vector<Vector> rows = new Vector<Vector>();
        rows.add(row);
        return fromRows(metaData, rows);
    }

    /**
     * The first rows of the result, at most limit of them; with no result, no rows and no columns.
     */
    public QueryBuilder limit(int limit) throws Exception {
        // rows.size() < limit is tested before next(), so no row past the limit is consumed.
        // Example: limit 2 over five rows reads two rows and closes the source; limit 0 or less
        // reads none. The columns are taken before reading, so they stay even when no rows come.
        List<Object[]> rows = new ArrayList<Object[]>();
        ColumnInfo[] columns = resultSet == null ? new ColumnInfo[0] : resultSet.getColumns();
        while (resultSet != null && rows.size() < limit && resultSet.next()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = resultSet.getObject(i);
            }
            rows.add(row);
        }
        if (resultSet != null) {
            resultSet.close();
        }
        resultSet = new InMemoryResultSet(connection, columns, rows);
        return this;
    }

    /**
     * The page of the result a LIMIT gives: at most so many rows (none, or a negative one: all)
     * after the rows the OFFSET skips. LIMIT and OFFSET may be set in either order: the page is
     * taken from the rows the result had before either.
     */
    public QueryBuilder setLimit(AbstractKeyParameter limit) throws Exception {
        // A missing LIMIT gives -1, which page() reads as no limit, and the page is rebuilt from
        // the cached rows at once.
        pageLimit = pageValue(limit, -1);
        return page();
    }

    /**
     * The page of the result an OFFSET gives: the rows after so many, at most the LIMIT's.
     */
    public QueryBuilder setOffset(AbstractKeyParameter offset) throws Exception {
        // A negative or missing offset is clamped to 0.
        pageOffset = Math.max(0, pageValue(offset, 0));
        return page();
    }

    /**
     * pageRows caches the whole result, read on the first page() call; later calls slice this
     * cache rather than resultSet, which by then is already a page. This is why LIMIT and OFFSET
     * can be applied in either order.
     */
    private List<Object[]> pageRows;
    private ColumnInfo[] pageColumns;
    private int pageLimit = -1;
    private int pageOffset;

    private QueryBuilder page() throws Exception {
        // Reading and closing the source happens only once; the cache is never cleared, so a later
        // page call on this builder keeps slicing the rows first read.
        if (pageRows == null) {
            pageRows = new ArrayList<Object[]>();
            pageColumns = resultSet == null ? new ColumnInfo[0] : resultSet.getColumns();
            while (resultSet != null && resultSet.next()) {
                Object[] row = new Object[pageColumns.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = resultSet.getObject(i);
                }
                pageRows.add(row);
            }
            if (resultSet != null) {
                resultSet.close();
            }
        }
        // The sum is taken as a long so a large limit cannot overflow. Example: ten rows, offset
        // 3, limit 4 give to = 7 and rows 3 to 6. Limit -1 gives to = 10. Offset 12 reaches past
        // to, so the page is empty.
        int to = pageLimit < 0 ? pageRows.size() : (int) Math.min((long) pageOffset + pageLimit, pageRows.size());
        resultSet = new InMemoryResultSet(connection, pageColumns,
                pageOffset >= to ? new ArrayList<Object[]>() : new ArrayList<Object[]>(pageRows.subList(pageOffset, to)));
        return this;
    }

    /**
     * The value of a LIMIT or OFFSET (def when there is none), evaluated in the request's context
     * where the builder's context is one, so that a parameter gives its value.
     */
    private int pageValue(AbstractKeyParameter e, int def) throws Exception {
        if (e == null) {
            return def;
        }
        // Only a RequestContext can evaluate a parameter such as ?; other contexts fall back to
        // number, which reads the expression's value alone.
        if (connection instanceof RequestContext) {
            RequestContext ctx = (RequestContext) connection;
            Object value = ctx.evaluate(e, null);
            // A null value gives the default; a decimal is truncated by intValue, so 2.9 gives 2.
            return value == null ? def : ctx.getConverter().toDecimal(value).intValue();
        }
        return number(e);
    }

    /**
     * A page of the result: its rows from the offset (from 0), as many as the page holds; only
     * rows that can be read from any row on can be paged.
     */
    public QueryBuilder paginate(PagingInfo paging, int offset) throws Exception {
        if (resultSet == null) {
            throw ExceptionFactory.create("Internal Error. ", "Result set is not ready.", new Object[0]);
        }
        if (!(resultSet instanceof PageableResultSet)) {
            throw ExceptionFactory.create("Internal Error. ", "The paging is not supported for this type of ResultSet.", new Object[0]);
        }
        // The offset is set on the paged result after it is built; the paging settings come from
        // the PagingInfo given.
        PagedResultSet paged = new PagedResultSet(connection, paging, (PageableResultSet) resultSet);
        paged.setOffset(offset);
        resultSet = paged;
        return this;
    }

    /**
     * The result as the statement's select items: its columns read by their labels, its function
     * calls through the accessors; keepPage keeps the paging the rows came with.
     */
    public QueryBuilder sort(AccessorFactory accessorFactory, BaseStatement ostStmt, boolean keepPage) throws Exception {
        if (resultSet == null) {
            throw ExceptionFactory.create("Internal Error. ", "Result set is not ready.", new Object[0]);
        }
        // The wrapping statement is built over the current result's columns, and keepPage is
        // passed to it as well as to the label flag below.
        QueryStatement stmt = new QueryStatement(connection, ostStmt, resultSet.getColumns());
        stmt.setKeepPage(keepPage);
        WrapperResultSet pipeResultSet = new WrapperResultSet(connection, ostStmt, resultSet);
        pipeResultSet.setAccessorFactory(accessorFactory);
        pipeResultSet.setStatement(stmt);
        pipeResultSet.setUseLabel(keepPage);
        // initialize runs after the accessor factory, statement and label flag are set on the
        // wrapper.
        pipeResultSet.initialize();
        resultSet = pipeResultSet;
        return this;
    }

    /**
     * The result as the statement's select items, as sort gives it, with the resolver given
     * finding the columns of the items.
     */
    public QueryBuilder sortWith(AccessorFactory accessorFactory, MetadataResolver resolver, BaseStatement ostStmt, boolean keepPage) throws Exception {
        if (resultSet == null) {
            throw ExceptionFactory.create("Internal Error. ", "Result set is not ready.", new Object[0]);
        }
        // Unlike sort, no QueryStatement is attached; the resolver is set instead.
        WrapperResultSet pipeResultSet = new WrapperResultSet(connection, ostStmt, resultSet);
        pipeResultSet.setAccessorFactory(accessorFactory);
        pipeResultSet.setMetadataResolver(resolver);
        pipeResultSet.setUseLabel(keepPage);
        pipeResultSet.initialize();
        resultSet = pipeResultSet;
        return this;
    }

    /**
     * The rows of the procedure run with the values a call names (@name = value) or gives in the
     * order of its inputs, the parameters standing for those that are ? or @name.
     */
    public ExecutionOptions openValues(QueryRequest request, ColumnDefList<BaseNamedItem> values, ParameterList parameters,
            TableRef procedure) throws Exception {
        // The context must be a ProviderConnection; a RequestContext over it evaluates each value
        // with the parameters given.
        ProviderConnection conn = (ProviderConnection) connection;
        RequestContext ctx = new RequestContext(conn, parameters, request.getStatement());
        Hashtable<String, String> input = new Hashtable<String, String>();
        List<String> inputs = new ArrayList<String>();
        for (ProcedureColumn c : conn.getProcedureInfo(procedure.getCatalog(), procedure.getSchema(), procedure.getTableName()).getColumns()) {
            // Procedure columns of type 1 are collected, in order, as the targets of positional
            // values.
            if (c.getColumnType() == 1) {
                inputs.add(c.getName());
            }
        }
        for (int i = 0; i < values.size(); i++) {
            BaseNamedItem value = values.get(i);
            // A named value drops a leading @; an unnamed value at position i goes to the i-th
            // collected input, and values past the inputs are dropped. Position counts every
            // value, named or not. Example: values (5, @c = 7) with inputs [a, b] give a = 5 and c
            // = 7.
            String name = value.getName() != null ? value.getName().replaceFirst("^@", "") : i < inputs.size() ? inputs.get(i) : null;
            // For a name = value item the assigned value is its parent item; otherwise the item
            // itself is evaluated.
            Object v = ctx.evaluate(value.getParentItem() != null ? value.getParentItem() : value, null);
            // Values that evaluate to null are omitted from the input, not passed as null.
            if (v != null && name != null) {
                input.put(name, ctx.getConverter().toText(v, null));
            }
        }
        return procedureRows(conn, procedure, input, null);
    }

    /**
     * The rows of the procedure run with the values of the parameters given to its inputs in
     * order (none when there are none), as the columns given (null: its outputs).
     */
    public ExecutionOptions openKeyed(ResultCollector columns, ParameterList parameters, TableRef procedure) throws Exception {
        ProviderConnection conn = (ProviderConnection) connection;
        Hashtable<String, String> input = new Hashtable<String, String>();
        // With no parameters the procedure is not looked up here and the input stays empty.
        ProcedureInfo info = parameters == null ? null : conn.getProcedureInfo(procedure.getCatalog(), procedure.getSchema(), procedure.getTableName());
        int i = 0;
        for (ProcedureColumn c : info == null ? new ArrayList<ProcedureColumn>() : info.getColumns()) {
            // i advances only on type-1 columns and only while parameters remain. A parameter with
            // a null value still uses up its position but is left out of the input.
            if (c.getColumnType() == 1 && i < parameters.size()) {
                String value = parameters.get(i++).getValue();
                if (value != null) {
                    input.put(c.getName(), value);
                }
            }
        }
        return procedureRows(conn, procedure, input, columns);
    }

	public ExecutionOptions join(QueryRequest stmt, RowSet rs, List<RSBItem> metaData, TableRef fromTable)
			throws Exception {
		// The request's statement is wrapped around the row set's source under fromTable, and the
		// item result set reads through that wrapped statement.
		BaseStatement sub = stmt.getStatement();
		BaseStatement addedStmt = QueryStatement
				.wrap(rs.getSource(), fromTable, false, sub);

		ItemResultSet resultSet = new ItemResultSet(connection,
				addedStmt, metaData);
		// Binds the wrapped statement's table to the row set's source; no source table map is
		// given.
		resultSet.setColumnBinding(new ColumnBinding(addedStmt.getTable(), rs
				.getSource()));
		resultSet.setSources((Hashtable) null);

		return resultSet;
	}

	public ExecutionOptions openKeyed(RowSet rs, List<RSBItem> metaData, TableRef fromTable) throws Exception{
			
		Hashtable sources = new Hashtable();
		// The row set is registered under the lower-cased table name, and both the metadata and
		// the result set read from this map.
		sources.put(fromTable.getTableName().toLowerCase(), rs);
		KeyMaterial cmd = QueryStatement
				.create(rs, fromTable.getTableName(), false).getCommand();
		SourceMetadata meta = new SourceMetadata(connection,
				cmd, sources, false);
		ItemResultSet resultSet = new ItemResultSet(connection, cmd,
				metaData);
		resultSet.setSourceMetadata(meta);
		resultSet.setSources(sources);
		return resultSet;
	}

    /**
     * The rows as the columns given: each the values of the column of its name in the rows.
     */
    public ExecutionOptions select(ExecutionOptions rows, ResultCollector columns) throws Exception {
        // Each requested column is matched to the first source column whose remarks are equal,
        // ignoring case. Example: source remarks [ID, Name] and requested [name, x] give index [1,
        // -1], so x reads as null in every row. The source rows are read to the end.
        ColumnInfo[] from = rows.getColumns();
        ColumnFilter[] cols = ValueUtils.toColumnFilters(columns.toArray());
        int[] index = new int[cols.length];
        for (int i = 0; i < cols.length; i++) {
            index[i] = -1;
            // The loop stops once index[i] holds a match, because each non-match sets it back to
            // -1.
            for (int j = 0; j < from.length && index[i] < 0; j++) {
                index[i] = from[j].getRemarks().equalsIgnoreCase(cols[i].getRemarks()) ? j : -1;
            }
        }
        List<Object[]> out = new ArrayList<Object[]>();
        while (rows.next()) {
            Object[] row = new Object[cols.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = index[i] < 0 ? null : rows.getObject(index[i]);
            }
            out.add(row);
        }
        return new InMemoryResultSet(connection, cols, out);
    }

    /**
     * Runs the procedure with the named inputs and copies every returned item into memory. Without
     * requested columns, the procedure's type-6 columns become the result columns, numbered in
     * their order.
     */
    private ExecutionOptions procedureRows(ProviderConnection conn, TableRef procedure, Hashtable<String, String> input,
            ResultCollector columns) throws Exception {
        ProcedureInfo info = conn.getProcedureInfo(procedure.getCatalog(), procedure.getSchema(), procedure.getTableName());
        List<rssbus.RSBItem> items = conn.getProvider().runProcedure(info, input);
        ColumnInfo[] cols = columns != null ? ValueUtils.toColumnFilters(columns.toArray()) : null;
        if (cols == null) {
            List<ColumnInfo> outputs = new ArrayList<ColumnInfo>();
            for (ProcedureColumn c : info.getColumns()) {
                if (c.getColumnType() == 6) {
                    outputs.add(new ColumnFilter(outputs.size(), c.getCatalog(), c.getSchema(), c.getProcedureName(), c.getProcedureName(),
                            c.getName(), c.getName(), c.getDataType(), 0, c.getLength(), c.getPrecision(), c.getScale(), false, false, false,
                            true, true, false, false, c.getDescription(), null, null));
                }
            }
            cols = outputs.toArray(new ColumnFilter[0]);
        }
        // The cursor maps each item to the chosen columns through ValueConverter.INSTANCE; the
        // values are then copied row by row into an in-memory result.
        RSBItemCursor cursor = new RSBItemCursor(cols, items, ValueConverter.INSTANCE);
        List<Object[]> rows = new ArrayList<Object[]>();
        while (cursor.next()) {
            Object[] row = new Object[cols.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getObject(i);
            }
            rows.add(row);
        }
        return new InMemoryResultSet(connection, cols, rows);
    }

    /**
     * The end of a chain: the result the last builder call produced, or the one given to the
     * constructor.
     */
    public ExecutionOptions getResultSet() {
        return resultSet;
    }
}
