package NorriTix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Static helpers shared by operations: state lookup, item copying, building the connection chain,
 * paging through iterated results, and column metadata output.
 */
public class RsbHelper
{
	/**
	 * Shared by all callers; formatDate uses it only to parse incoming values.
	 */
	private static DateConverter formatter = new DateConverter();
	/**
	 * Reads from the store of the context's connection, not from the context's own "statestore"
	 * object.
	 */
	public static Object getStateValue(RSBContext context, String key) throws RSBException
	{
		return getStateValue(getConnectionStore(context), key);
	}

	/**
	 * Returns null both when the key is absent and when its entry holds null, so callers cannot
	 * tell the two apart.
	 */
	public static Object getStateValue(StateStore stateStore, String key) throws RSBException
	{
		StateEntry stateEntry = (StateEntry)stateStore.get(key);
		if(stateEntry != null)
		{
			return stateEntry.value;
		}
		else
		{
			return null;
		}
	}

	public static void setStateValue(RSBContext context, String key, Object value) throws RSBException
	{
		setStateValue(getConnectionStore(context), key, value);
	}

	/**
	 * An existing entry object is reused and only its value replaced, so the key keeps a single
	 * StateEntry.
	 */
	public static void setStateValue(StateStore stateStore, String key, Object value) throws RSBException
	{
		StateEntry stateEntry = (StateEntry)stateStore.get(key);
		if(stateEntry == null)
		{
			stateEntry = new StateEntry();
		}
		stateEntry.value = value;
		stateStore.put(key,stateEntry);
	}

	/**
	 * The context must hold a ConnectionProperties under "connection"; any other type fails with
	 * ClassCastException.
	 */
	public static StateStore getConnectionStore(RSBContext context) throws RSBException
	{
		ConnectionProperties conn = (ConnectionProperties)context.getObject("connection");
		return conn.getStore();
	}

	/**
	 * This is the context's own "statestore" object, which the iterator helpers use, not the
	 * connection store used by the state helpers.
	 */
	public static StateStore getStateStore(RSBContext context) throws RSBException
	{
		return (StateStore)context.getObject("statestore");
	}

	public static String normalizeName(String input)
	{
		return StringUtils.normalize(input);
	}

	public static void writeColumnSchema(RSBContext context, ColumnInfo column) throws RSBException
	{
		RSBItem	systemItem = context.getOutputItem();

		systemItem.setAttr("@isschema", "true");
		if (!StringUtils.isBlank(column.getCatalog())) systemItem.setAttr("CatalogName", column.getCatalog());
		if (!StringUtils.isBlank(column.getSchema())) systemItem.setAttr("SchemaName", column.getSchema());
		systemItem.setAttr("TableName", column.getTableName());
		systemItem.setAttr("ColumnName", column.getRemarks());
		systemItem.setAttr("DataTypeName", column.getSystemDataType());
		systemItem.setAttr("Description", column.getDefaultValue());

		systemItem.setAttr("IsKey", (column.isSigned() ? "true" : "false"));
		systemItem.setAttr("IsNullable", (column.isWritable() ? "true" : "false"));

		systemItem.setAttr("Ordinal", column.getOrdinal() + "");

		context.pushItem();
	}

	/**
	 * Keeps the first occurrence of each value in the original order; for example [b, a, b, c, a]
	 * gives [b, a, c]. Hashtable rejects null keys, so a null element throws NullPointerException.
	 */
	public static <T> ArrayList<T> distinct(ArrayList<T> values)
	{
		ArrayList<T> result = new ArrayList<T>();
		Hashtable<T,Boolean> marker = new Hashtable<T,Boolean>();

		for (T value : values)
		{
			if (!marker.containsKey(value))
			{
				result.add(value);
			}
			marker.put(value, true);
		}
		return result;
	}

	/**
	 * Sorts in place by natural order, so elements must be mutually Comparable. Descending order
	 * reverses the ascending result, so equal elements also come out reversed.
	 */
	public static void sortList(List values, boolean descending)
	{
		Collections.sort(values);
		if (descending) Collections.reverse(values);
	}

	/**
	 * Clearing first drops attributes that dest had and source lacks. Each value of a multi-valued
	 * attribute is copied at its own index.
	 */
	public static void copyItem(RSBItem source, RSBItem dest) throws RSBException
	{
		dest.clearAttrs(null);
		dest.useVectorItem(source.isVectorItem());

		for (String key : source.listAttrs())
		{
			for (int index = 0; index < source.getAttrCount(key); index++)
			{
				dest.setAttr(key,source.getAttr(key,index),index);
			}
		}
	}

	/**
	 * Vector items get new key-index and value containers, so adding to one item's containers
	 * later does not change the other's. The value objects themselves are shared.
	 */
	public static void copyItemValues(RSBItem source, RSBItem dest) throws RSBException
	{
		if (source.isVectorItem())
		{
			dest.useVectorItem(true);
			HashMap keyIndex = new HashMap();
			for(Object key : source.getKeyIndex().keySet())
			{
				keyIndex.put(key,source.getKeyIndex().get(key));
			}

			Vector values = new Vector();
			for(Object value : source.getValues())
			{
				values.add(value);
			}

			dest.setKeyIndex(keyIndex);
			dest.setValues(values);
		}
		else
		{
			copyItem(source,dest);
		}
	}

	/**
	 * Layers are built from the innermost outward: base, protocol, a secure layer for direct
	 * connections only, cache, an auth layer when UseOAuth is non-blank, then the caller's layer,
	 * with tracing outermost. Reordering changes which layer sees each call first.
	 */
	public static DbConnection buildChain(ConnectionProperties connectionSettings, ConnectionKind connectionKind, DbConnection subConnection) throws Exception
	{
		boolean useOAuth = (!StringUtils.isBlank(ConfigReader.settings.get(ConfigSource.UseOAuth)));
		boolean useSSL = (connectionKind == ConnectionKind.DIRECT);
		DbConnection resultConnection;

		BaseLayer baseLayer = new BaseLayer(connectionSettings, null);
		ProtocolLayer protocolLayer = new ProtocolLayer(connectionSettings, baseLayer);

		DbConnection layer4 = useSSL ? new SecureLayer(connectionSettings, protocolLayer) : protocolLayer;
		DbConnection layer3 = new CacheLayer(connectionSettings, layer4);

		if (useOAuth)
		{
			resultConnection = new PlainAuthLayer(connectionSettings, layer3);
		}
		else
		{
			resultConnection = layer3;
		}

		if (subConnection != null)
		{
			// Only the class of subConnection is used. A new instance is built through a public
			// (ConnectionProperties, DbConnection) constructor, which that class must have.
			resultConnection = (DbConnection)subConnection.getClass().getConstructor(ConnectionProperties.class, DbConnection.class).newInstance(connectionSettings, resultConnection);
		}

		// Tracing wraps last, so it sees every call before any other layer does.
		if (TracingConnection.enabled)
		{
			resultConnection = new TracingConnection(connectionSettings, resultConnection);
		}

		return resultConnection;
	}

	/**
	 * Each row becomes one item keyed by column remarks, with null values written as empty
	 * strings. Any failure, including a parse error, is rethrown as ConnectorException.
	 */
	public static RSBItem[] queryItems(String query, ConnectionProperties connectionProperties) throws ConnectorException
	{
		try
		{
			QueryRequest queryRequest = QueryRequest.parse(query);
			QueryPlan plan = new QueryPlan(connectionProperties,new SequencedItem(queryRequest,1));
			ExecutionOptions results = connectionProperties.getExecutor().execute(plan,new ParameterList(),0);
			ArrayList<RSBItem> items = new ArrayList<RSBItem>();
			while (results.hasNext())
			{
				RSBItem item = ItemFactory.create();
				for (ColumnInfo column : results.getColumns())
				{
					Object value = results.getObject(column.getOrdinal());
					item.setAttr(column.getRemarks(), ((value == null) ? "" : value.toString()));
				}
				items.add(item);
			}
			return items.toArray(new RSBItem[0]);
		}
		catch (Exception ex)
		{
			throw new ConnectorException(ex);
		}
	}

	/**
	 * Always returns a one-element array. Column names are lower-cased, and a NULL value is stored
	 * as a null entry, not as an empty string.
	 */
	public static HashMap[] rowToMap(QueryRequest query, String extraColumn, String extraValue)
	{
		HashMap columnValues = new HashMap();
		for (BaseNamedItem dataItem : query.getSource().getItems())
		{
			String columnName = dataItem.getName().toLowerCase();
			if (dataItem.getParentItem().getValue().getType() == DataType.NULL)
			{
				columnValues.put(columnName,null);
			}
			else
			{
				columnValues.put(columnName, dataItem.getParentItem().getValue().asString(""));
			}
		}

		// The extra column is added only for an ExistsSubquery source, and extraColumn must then
		// be non-null.
		if (query.getSource() instanceof ExistsSubquery)
		{
			columnValues.put(extraColumn.toLowerCase(), extraValue);
		}

		return new HashMap[] {columnValues};
	}

	/**
	 * Produces exactly reader.size() rows. Names and columns are paired by position, so
	 * columnSet.columns must be at least as long as columnSet.names.
	 */
	public static HashMap[] readRows(ResultReader reader, RowLayout columnSet) throws RSBException
	{
		int rowCount = reader.size();
		HashMap[] rows = new HashMap[rowCount];
		ColumnInfo[] columns = columnSet.columns;
		String[] sourceColumns = columnSet.names;

		for (int index = 0; index < rowCount; index++)
		{
			// The result is ignored; size() alone decides how many times the reader advances.
			reader.hasMore();
			rows[index] = new HashMap();

			int columnIndex = 0;
			for  (String sourceColumn : sourceColumns)
			{
				int columnPosition = reader.getColumnIndex(sourceColumn);
				String columnKey = columns[columnIndex].getRemarks();

				if (reader.isNull(columnPosition))
				{
					rows[index].put(columnKey.toLowerCase(),StringUtils.valueOrDefault(reader.getString(columnPosition),null));
				}
				columnIndex++;
			}
		}
		return rows;
	}

	/**
	 * Date-like values are reformatted with the item's DateStringFormat when the time is exactly
	 * midnight, otherwise with DateTimeStringFormat. A midnight value with no date format falls
	 * through to the date-time format. A value that fails to parse is returned as given.
	 */
	public static String formatDate(RSBItem input, String value) throws RSBException
	{
		String formatDate = input.getAttr("DateStringFormat");
		String formatDateTime = input.getAttr("DateTimeStringFormat");
		// Values with none of these separators are never parsed, so a plain number such as 12345
		// is returned unchanged.
		if (value.contains(" ") || value.contains(".") || value.contains("/") || value.contains(":") || value.contains("-"))
		{
			try
			{
				DateConverter dateTime = formatter.parse(value);
				if(dateTime.getHour() == 0 && dateTime.getMinute() == 0 && dateTime.getSecond() == 0 && dateTime.getMillisecond() == 0 && !StringUtils.isBlank(formatDate))
				{
					value = dateTime.format(formatDate);
				}
				else if(!StringUtils.isBlank(formatDateTime))
				{
					value = dateTime.format(formatDateTime);
				}
			}
			catch(Exception e){}
		}
		return value;
	}

	/**
	 * The class needs a public no-argument constructor. Any failure becomes an RSBException with
	 * code "500" carrying the stack trace text.
	 */
	public static Object newInstance2(Class clazz) throws RSBException
	{
		try
		{
			return clazz.getConstructor().newInstance();
		}
		catch (Exception ex)
		{
			throw new RSBException("500",StringUtils.stackTraceOf(ex));
		}
	}

	/**
	 * Matches the exact class only, not subclasses. A null element throws NullPointerException.
	 */
	public static boolean containsType(Object[] values, Class clazz)
	{
		for (int index = 0; index < values.length; index++)
		{
			if (values[index].getClass().equals(clazz))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The first call starts the iteration and stores it under "ITERATOR"; later calls push the
	 * next page from that stored iterator. The queue holds five pages: PageSize 200 gives 1000,
	 * and no PageSize gives 5000.
	 */
	public static void iterateOperation(RSBContext context, RSBItem input, RSBOperation operation) throws RSBException
	{
		StateStore store = RsbHelper.getStateStore(context);
		IteratorHolder holder = (IteratorHolder)store.get("ITERATOR");
		if (holder != null)
		{
			pushIterated(context, input);
		}
		else
		{
			holder = new IteratorHolder();
			holder.iterator = context.iterate(operation,input);
			holder.iterator.setQueueSize(StringUtils.parseIntOrDefault(input.getAttr("PageSize"),1000) * 5);
			store.put("ITERATOR",holder);
			pushIterated(context, input);
		}
	}

	public static boolean hasIterator(RSBContext context) throws RSBException
	{
		StateStore store = RsbHelper.getStateStore(context);
		return (store.get("ITERATOR") != null);
	}

	/**
	 * Pushes at most PageSize items per call (default 1000) and stops early once the iterator is
	 * exhausted. The holder stays in the store afterwards.
	 */
	private static void pushIterated(RSBContext context, RSBItem input) throws RSBException
	{
		StateStore store = RsbHelper.getStateStore(context);
		IteratorHolder holder = (IteratorHolder)store.get("ITERATOR");
		int rowsIterated = 0;
		while (holder.iterator.hasNext() && rowsIterated < StringUtils.parseIntOrDefault(input.getAttr("PageSize"),1000))
		{
			holder.iterator.push(context);
			rowsIterated++;
		}
	}

	public static ArrayList<ColumnDescriptor> listColumns(String tableName, String sqlQuery, ConnectionProperties connectionProperties) throws RSBException
	{
		ArrayList<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
		collectColumns(tableName,sqlQuery,columns,connectionProperties);
		return columns;
	}

	public static void collectColumns(String tableName, String sqlQuery, ArrayList<ColumnDescriptor> columns, ConnectionProperties connectionProperties) throws RSBException
	{
		collectFromItems(tableName,sqlQuery, columns, connectionProperties,false);
	}

	/**
	 * Returns unbuilt builders so callers can adjust them before building; listColumns returns
	 * built descriptors.
	 */
	public static ArrayList<ColumnDescriptor.Builder> listColumnDefinitions(String tableName, String sqlQuery, ConnectionProperties connectionProperties) throws RSBException
	{
		ArrayList<ColumnDescriptor.Builder> columns = new ArrayList<ColumnDescriptor.Builder>();
		collectColumnDefinitions(tableName,sqlQuery,columns,connectionProperties);
		return columns;
	}

	public static void collectColumnDefinitions(String tableName, String sqlQuery, ArrayList<ColumnDescriptor.Builder> columns, ConnectionProperties connectionProperties) throws RSBException
	{
		collectFromItems(tableName,sqlQuery, columns, connectionProperties, true);
	}

	public static void outputColumns(List<ColumnDescriptor> columns, RSBContext context) throws RSBException
	{
		for (ColumnDescriptor column : columns)
		{
			outputColumn(column,context);
		}
	}

	/**
	 * Values and References are passed to setOutput as returned. ColumnSize is left out when
	 * negative, which is how an absent info:columnsize arrives from collectFromItems.
	 */
	public static void outputColumn(ColumnDescriptor column, RSBContext context) throws RSBException
	{
		context.setOutput("TableName",column.getTableName());
		context.setOutput("BaseSchemaName",column.getBaseSchemaName());
		context.setOutput("BaseCatalogName",column.getBaseCatalogName());
		context.setOutput("IsKey", column.isKey() + "");
		context.setOutput("IsReadOnly", column.isReadOnly() + "");
		context.setOutput("IsRequired", column.isRequired() + "");
		context.setOutput("IsHidden", column.isHidden() + "");
		context.setOutput("ColumnName",column.getColumnName());
		context.setOutput("DataTypeName",column.getDataTypeName());
		context.setOutput("IsPseudoColumn",column.isPseudoColumn() + "");
		context.setOutput("other:internalname", column.getInternalName());
		context.setOutput("other:filterable", column.isFilterable() + "");
		context.setOutput("other:filtername", column.getFilterName());
		context.setOutput("other:aggregate", column.getAggregate());
		context.setOutput("Description",column.getDescription());
		context.setOutput("Values",column.getValues());
		context.setOutput("References",column.getReferences());
		context.setOutput("NumericPrecision",column.getNumericPrecision());
		context.setOutput("NumericScale",column.getNumericScale());
		if (column.getColumnSize() > -1)
		{
			context.setOutput("ColumnSize",column.getColumnSize() + "");
		}

		// Every other property value must be a String, or the cast fails.
		for (Enumeration keys = column.getOtherProperties().keys(); keys.hasMoreElements();)
		{
			String propertyKey = (String)keys.nextElement();
			context.setOutput(propertyKey,(String)column.getOtherProperties().get(propertyKey));
		}

		context.pushItem();
	}

	/**
	 * A blank sqlQuery adds nothing. Only items whose info:type is data or input (any case) become
	 * columns; items with no type are skipped. columns is a raw List, so its element type must
	 * match toBuilder.
	 */
	private static void collectFromItems(String tableName, String sqlQuery, List columns, ConnectionProperties connectionProperties, boolean toBuilder) throws RSBException
	{
		if (!StringUtils.isBlank(sqlQuery))
		{
			try
			{
				MetadataReader reader = new MetadataReader(connectionProperties,null);
				for (RSBItem rsbItem : reader.readItems(reader.readDocument(sqlQuery)))
				{
					String columnType = rsbItem.getAttr("info:type");
					if (columnType != null && (columnType.equalsIgnoreCase("data") || columnType.equalsIgnoreCase("input")))
					{
						ColumnDescriptor.Builder builder = new ColumnDescriptor.Builder()
								.name(rsbItem.getAttr("info:name"))
								.tableName(tableName)
								.baseCatalogName(connectionProperties.getCatalog())
								.baseSchemaName(connectionProperties.getSchema())
								.key(StringUtils.parseBoolean(rsbItem.getAttr("info:iskey"),false))
								.dataTypeName(StringUtils.valueOrDefault(rsbItem.getAttr("info:datatype"),"string"))
								.description(StringUtils.valueOrDefault(rsbItem.getAttr("info:description"),""))
								.filterable(Boolean.valueOf(StringUtils.parseBoolean(rsbItem.getAttr("info:filterable"),false)))
								.internalName(StringUtils.valueOrDefault(rsbItem.getAttr("other:internalname"),""))
								.filterName(StringUtils.valueOrDefault(rsbItem.getAttr("other:filtername"),""))
								.aggregate(StringUtils.valueOrDefault(rsbItem.getAttr("other:aggregate"),""))
								.columnSize(StringUtils.parseIntOrDefault(rsbItem.getAttr("info:columnsize"), -1))
								.readOnly(StringUtils.parseBoolean(rsbItem.getAttr("info:isreadonly"),false))
								.required(StringUtils.parseBoolean((rsbItem.getAttr("info:required")),false))
								.references(StringUtils.valueOrDefault(rsbItem.getAttr("info:references"),""))
								.values(StringUtils.valueOrDefault(rsbItem.getAttr("info:values"),""))
								.kind(StringUtils.valueOrDefaultIgnoreCase(rsbItem.getAttr("info:type"),"input"))
								.numericPrecision(StringUtils.valueOrDefault(rsbItem.getAttr("info:precision"), ""))
								.numericScale(StringUtils.valueOrDefault(rsbItem.getAttr("info:scale"), ""));

						// Every other:* attribute is also copied as a property, including
						// internalname, filtername and aggregate, which are already set above.
						for (String attr : rsbItem.listAttrs("other:*"))
						{
							builder.otherProperty(attr, rsbItem.getAttr(attr));
						}

						if (toBuilder)
						{
							columns.add(builder);
						}
						else
						{
							columns.add(builder.build());
						}
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	}

	/**
	 * State wrapper whose release drops the reference to its value.
	 */
	public static class StateEntry implements Releasable
	{
		public Object value;

		@Override
		public void release() throws Exception
		{
			value = null;
		}
	}
}
