/*
 * Static helpers for connector scripts, in four groups. The first keeps values in a connection's
 * state store, each wrapped in a StoredValue. The second writes schema rows and column metadata to
 * an RSBContext as pushed output items, and copies items. The third builds the layered
 * DbConnection chain, runs queries into items and resets the session layer. The last pages an
 * iterator kept under "ITERATOR" in the context's "statestore", and collects column descriptors
 * from a metadata document. The value helpers and the iterator helpers use different stores: one
 * is reached through the context's "connection" object, the other is read directly from
 * "statestore".
 */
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
 * Class that allows access to the StateStore implementation for a connection.
 */
public class RSBHelper
{
    /**
     * Read only when a chain is built. When it is true, the finished chain is wrapped once more
     * in TracingConnection.
     */
    public static boolean enableTrace = false;

    /**
     * Resolves the store of the ConnectionProperties held in the context, then reads through the
     * store overload.
     */
    public static Object getStoredValue(RSBContext ctx, String key)
        throws RSBException
    {
        ObjectRegistry store = getConnectionStore(ctx);
        return getStoredValue(store, key);
    }

    public static Object getStoredValue(ConnectionProperties con, String key)
        throws RSBException
    {
        ObjectRegistry store = con.getStateStore();
        return getStoredValue(store, key);
    }

    /**
     * The entry under key must be a StoredValue, or the cast throws. A missing key and a stored
     * null both give null, so callers cannot tell them apart.
     */
    public static Object getStoredValue(ObjectRegistry store, String key)
        throws RSBException
    {
        StoredValue v = (StoredValue)store.get(key);
        if (v != null)
            return v.value;

        return null;
    }

    public static void setStoredValue(RSBContext ctx, String key, Object value)
        throws RSBException
    {
        ObjectRegistry store = getConnectionStore(ctx);
        setStoredValue(store, key, value);
    }

    public static void setStoredValue(ConnectionProperties con, String key, Object value)
        throws RSBException
    {
        ObjectRegistry store = con.getStateStore();
        setStoredValue(store, key, value);
    }

    /**
     * An existing holder is reused and updated in place, so anyone holding that StoredValue sees
     * the new value. A new holder is made only when the key is absent. Put runs in both cases.
     */
    public static void setStoredValue(ObjectRegistry store, String key, Object value)
        throws RSBException
    {
        StoredValue v = (StoredValue)store.get(key);
        if (v == null)
            v = new StoredValue();

        v.value = value;
        store.put(key, v);
    }

    public static ObjectRegistry getConnectionStore(RSBContext ctx)
        throws RSBException
    {
        // The context must hold a ConnectionProperties under "connection". getStateStore instead reads
        // a store kept directly under "statestore".
        ConnectionProperties con = (ConnectionProperties)ctx.getObject("connection");
        return con.getStateStore();
    }

    /**
     * This store is the one the iterator helpers below use, not the one behind the connection.
     */
    public static ObjectRegistry getStateStore(RSBContext ctx)
        throws RSBException
    {
        return (ObjectRegistry)ctx.getObject("statestore");
    }

    /**
     * Normalizes the given name.
     *
     */
    public static String normalizeName(String name)
    {
        return StringUtils.normalizeName(name);
    }

    /**
     * Sends the specified ColumnInfo as a 'schema row' to the consumer.
     */
    public static void emitColumnSchema(RSBContext ctx, ColumnInfo info)
        throws RSBException
    {
        // All attributes go on the shared output item, and pushItem at the end emits them as one
        // row, so the setAttr calls must come before it.
        RSBItem item = ctx.getOutputItem();

        // tag this as a schema row
        item.setAttr("@isschema", "true");

        // Catalog and schema are set only when non-empty. The remaining attributes are always set,
        // even when their source is null.
        if (!StringUtils.isNullOrEmpty(info.getCatalog()))
            item.setAttr("CatalogName", info.getCatalog());

        if (!StringUtils.isNullOrEmpty(info.getSchema()))
            item.setAttr("SchemaName", info.getSchema());

        // ColumnName takes getRemarks, Description takes getDefaultValue, IsKey takes isSigned and
        // IsNullable takes isWritable. Each flag becomes the string "true" or "false".
        item.setAttr("TableName", info.getTableName());
        item.setAttr("ColumnName", info.getRemarks());
        item.setAttr("DataTypeName", info.getSystemDataType());
        item.setAttr("Description", info.getDefaultValue());
        item.setAttr("IsKey", info.isSigned() ? "true" : "false");
        item.setAttr("IsNullable", info.isWritable() ? "true" : "false");
        item.setAttr("Ordinal", info.getOrdinal()+"");

        ctx.pushItem();
    }

    /**
     * Removes duplicates from a list.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list)
    {
        // Keeps the first occurrence of each element in its original order: [b, a, b, c, a] gives
        // [b, a, c]. The input list is left unchanged. Hashtable rejects null keys, so a null
        // element throws NullPointerException.
        ArrayList<T> temp = new ArrayList<T>();
        Hashtable<T, Boolean> hash = new Hashtable<T, Boolean>();

        for (T o : list)
        {
            if (!hash.containsKey(o))
                temp.add(o);

            hash.put(o, true);
        }

        return temp;
    }

    /**
     * Sorts a list of elements.
     */
    public static void sortList(List l, boolean reverse)
    {
        // Sorts in place by natural order, so elements must be mutually Comparable. Reversing
        // afterwards gives descending order: [3, 1, 2] gives [3, 2, 1].
        Collections.sort(l);

        if (reverse)
            Collections.reverse(l);
    }

    /**
     * Copies all the attributes in 'item' to location 'returnItem'.
     */
    public static void copyItem(RSBItem item, RSBItem returnItem)
        throws RSBException
    {
        // The target is cleared first so none of its old attributes remain. Vector mode is set
        // before the values are written, and every indexed value of each attribute is copied at
        // the same index.
        returnItem.clearAttrs(null);
        returnItem.useVectorItem(item.isVectorItem());

        for (String guid : item.listAttrs())
        {
            for (int i=0; i<item.getAttrCount(guid); i++)
                returnItem.setAttr(guid, item.getAttr(guid, i), i);
        }
    }

    /**
     * Copies all the values in 'item' to location 'returnItem'.
     */
    public static void copyItemValues(RSBItem item, RSBItem returnItem)
        throws RSBException
    {
        // For vector items the key index map and the values vector are new containers, but the
        // int[] and String[] inside them are the same arrays as in the source item. Changing an
        // element through one item shows in the other.
        if (item.isVectorItem())
        {
            returnItem.useVectorItem(true);

            HashMap<String, int[]> newIndex = new HashMap<String, int[]>();
            Object keys[] = item.getKeyIndex().keySet().toArray();

            for (Object guid : keys)
                newIndex.put((String)guid, (int[])item.getKeyIndex().get(guid));

            Vector<String[]> newValues = new Vector<String[]>();
            Object values[] = item.getValues().toArray();

            for (Object value : values)
                newValues.add((String[])value);

            returnItem.setKeyIndex(newIndex);
            returnItem.setValues(newValues);
        }
        else
            copyItem(item, returnItem);
    }

    /**
     * Builds the chain bottom-up, each layer wrapping the one below: BaseLayer, ProtocolLayer,
     * then SecureLayer only for DIRECT connections, then CachingMetaConnection, PlainAuthLayer
     * when UseOAuth is set, an optional layer of subConnection's class, and TracingConnection on
     * top.
     */
    public static DbConnection buildChain(ConnectionProperties connectionSettings, ConnectionKind connectionKind, DbConnection subConnection) throws Exception
    {
        // The option is read as a string and tested only for blankness, not parsed as a boolean.
        boolean useOAuth = (!StringUtils.isBlank((String)ConfigReader.instance.getOption(MetadataOption.UseOAuth)));
        boolean useSSL = (connectionKind == ConnectionKind.DIRECT);
        DbConnection resultConnection;

        BaseLayer baseLayer = new BaseLayer(connectionSettings, null);
        ProtocolLayer protocolLayer = new ProtocolLayer(connectionSettings, baseLayer);

        DbConnection layer4 = useSSL ? new SecureLayer(connectionSettings, protocolLayer) : protocolLayer;
        DbConnection layer3 = new CachingMetaConnection(connectionSettings, layer4);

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

        // Tracing is applied last so it is the outermost layer and sees every call made on the
        // chain.
        if (enableTrace)
        {
            resultConnection = new TracingConnection(connectionSettings, resultConnection);
        }

        return resultConnection;
    }

    /**
     * Prepares the parsed statement on the connection and executes it with an empty ParameterList.
     * Each row becomes one item whose attributes are named by each column's getRemarks. Any
     * failure, parsing included, is rethrown as ConnectorException.
     */
    public static RSBItem[] queryItems(String statement, ConnectionProperties ch)
        throws ConnectorException
    {
        try
        {
            DbConnection dc =  ch.getConnection();
            
            ExecutionOptions rs =
                dc.execute(
                    dc.prepare(
                            new SequencedItem(QueryRequest.parse(statement), 1)),
                            		new ParameterList(), 0);
            
            ArrayList<RSBItem> results = new ArrayList<RSBItem>();
            
            while(rs.next()) 
            {
                RSBItem item = ItemFactory.create();
                
                for(ColumnInfo info : rs.getColumns())
                {
                    // Values are read by the column's ordinal. A null becomes an empty string, so
                    // a null and an empty value look the same to the caller.
                    Object value = rs.getObject(info.getOrdinal());
                    
                    String valueStr = value == null ? "" : value.toString();
                    item.setAttr(info.getRemarks(), valueStr);
                }
                
                results.add(item);
            }
            
            return results.toArray(new RSBItem[0]);
        }
        catch (Exception e)
        {
            throw new ConnectorException(e);
        }
    }

    /**
     * Errors from getConnection or reset surface as ConnectorException.
     */
    public static void flushSession(ConnectionProperties ch)
        throws ConnectorException
    {
        try
        {
            // find the component of the pipeline that implements
            // scoped state - then reset it
            DbConnection conn = ch.getConnection();
            
        	// The getWrapped chain is walked to the first PlainAuthLayer. Without one, as when
        	// OAuth is off, nothing is reset.
        	while (conn != null && !(conn instanceof PlainAuthLayer))
        		conn = conn.getWrapped();
            
            if(conn != null)
            {
            	((PlainAuthLayer)conn).reset();
            }
        }
        catch (Exception e)
        {
            throw new ConnectorException(e);
        }
    }

    /**
     * Returns an array holding one map. Each selected column maps to the string value of its
     * parent item, or to null when that value's type is NULL.
     */
    public static HashMap[] buildParamMap(QueryRequest response, String name, String value)
    {
        HashMap<String, String> hm = new HashMap<String, String>();

        for(Object item : response.getStatement().getColumns())
        {
            BaseNamedItem col = (BaseNamedItem)item;
            // Keys are lowercased, so columns "Id" and "ID" share one key and the later one wins.
            String colName = col.getName().toLowerCase();
            if(col.getParentItem().evaluateValue().getType() == DataType.NULL)
                hm.put(colName, null);
            else
                hm.put(colName, col.getParentItem().evaluateValue().getString(""));
        }

        // The extra name and value pair is added only for an ExistsSubquery. It goes in after the
        // columns, so it replaces a column with the same lowercased name.
        if(response.getStatement() instanceof ExistsSubquery)
            hm.put(name.toLowerCase(), value);

        HashMap[] maps = new HashMap[1];
        maps[0] = hm;

        return maps;
    }

    /**
     * Row count comes from reader.size() alone. hasMore is called once per row to advance the
     * reader, and its result is ignored.
     */
    public static HashMap[] readRows(ResultReader reader, RowLayout columnSet) throws RSBException
    {
        int rowCount = reader.size();
        HashMap[] rows = new HashMap[rowCount];
        ColumnInfo[] columns = columnSet.columns;
        String[] sourceColumns = columnSet.names;

        for (int index = 0; index < rowCount; index++)
        {
            reader.hasMore();
            rows[index] = new HashMap();

            int columnIndex = 0;
            for  (String sourceColumn : sourceColumns)
            {
                // Each name in columnSet.names is looked up to a reader position, while the map
                // key comes from columnSet.columns at the same index. The two arrays must line up,
                // and columns must be at least as long as names.
                int columnPosition = reader.getColumnIndex(sourceColumn);
                String columnKey = columns[columnIndex].getRemarks();

                // Null columns add no key, so get on the row map returns null for them, just as it
                // does for an unknown key.
                if (!reader.isNull(columnPosition))
                {
                    rows[index].put(columnKey.toLowerCase(),StringUtils.defaultIfEmpty(reader.getString(columnPosition),null));
                }
                columnIndex++;
            }
        }
        return rows;
    }

    /**
     * Only values containing a space, dot, slash, colon or dash are parsed as dates. A value whose
     * time fields are all zero uses DateStringFormat when it is set. Otherwise
     * DateTimeStringFormat is used when set; with neither, the value is returned unchanged.
     */
    public static String formatDateValue(RSBItem request, String value)
        throws RSBException
    {
        String strFormat = request.getAttr("DateStringFormat");
        String dateFormat = request.getAttr("DateTimeStringFormat");

        if( value.contains(" ") ||
            value.contains(".") ||
            value.contains("/") ||
            value.contains(":") ||
            value.contains("-") )
        {
            try
            {
                DateConverter dt = DateConverter.parse(value);

                // A value with no time part but an empty DateStringFormat falls through to the
                // DateTimeStringFormat branch. A parse or format failure keeps the original text.
                if(    dt.getHour() == 0 && dt.getMinute() == 0 &&
                        dt.getSecond() == 0 && dt.getMillisecond() == 0 &&
                        StringUtils.isNullOrEmpty(strFormat) == false )
                    value = dt.format(strFormat);
                else if ( StringUtils.isNullOrEmpty(dateFormat) == false )
                    value = dt.format(dateFormat);
            }
            catch(Exception convertfail)
            {
                // keep the original value
            }
        }

        return value;
    }

    /**
     * Needs a public no-argument constructor. Any reflective failure, including an exception
     * thrown inside the constructor, becomes RSBException with code "500".
     */
    public static Object instantiate(Class cls)
        throws RSBException
    {
        try
        {
            return cls.getConstructor().newInstance();
        }
        catch(Exception e)
        {
            throw new RSBException("500", StringUtils.describe(e));
        }
    }

    /**
     * Matches the exact class only, so a subclass instance does not count. An empty array gives
     * false, and a null element throws NullPointerException.
     */
    public static boolean containsInstanceOf(Object[] array, Class clazz)
    {
        for(int i=0; i<array.length; i++)
        {
            if(array[i].getClass().equals(clazz))
                return true;
        }

        return false;
    }

    /**
     * Starts or continues iterating the given operation, pushing up to PageSize
     * items to the consumer per call.
     */
    public static void startIterator(RSBContext ctx, RSBItem request, RSBOperation readSql)
        throws RSBException
    {
        // The first call builds the iterator, stores it under "ITERATOR" and pushes the first
        // page. Later calls only push the next page from the stored iterator, and their readSql
        // argument is not used.
        ObjectRegistry connectionStore = getStateStore(ctx);

        IteratorHolder holder = (IteratorHolder)connectionStore.get("ITERATOR");

        if (holder != null)
            advanceIterator(ctx, request);
        else
        {
            holder = new IteratorHolder();
            holder.iterator = ctx.iterate(readSql, request);
            // Queue size is five times PageSize, with a default of 1000 when PageSize is missing,
            // so 200 gives 1000 and no value gives 5000.
            holder.iterator.setQueueSize( StringUtils.toInt( request.getAttr("PageSize"), 1000 ) * 5);

            // store the IteratorHolder in the state store
            connectionStore.put("ITERATOR", holder);

            // push the first page
            advanceIterator(ctx, request);
        }
    }

    /**
     * Returns true if there is an outstanding iterator execution.
     */
    public static boolean hasIterator(RSBContext ctx)
        throws RSBException
    {
        ObjectRegistry connectionStore = getStateStore(ctx);
        IteratorHolder holder = (IteratorHolder)connectionStore.get("ITERATOR");

        // Reports only that a holder is stored, not whether its iterator still has items.
        return (holder != null) ? true : false;
    }

    /**
     * Assumes a holder is already stored, which both callers guarantee. Pushes until the iterator
     * is exhausted or PageSize items are sent: with PageSize 50 and 120 items left, three calls
     * push 50, 50 and 20.
     */
    private static void advanceIterator(RSBContext ctx, RSBItem request)
        throws RSBException
    {
        ObjectRegistry store = getStateStore(ctx);
        IteratorHolder holder = (IteratorHolder)store.get("ITERATOR");

        for (int i=0; holder.iterator.hasNext() && i < StringUtils.toInt(request.getAttr("PageSize"), 1000); i++)
            holder.iterator.push(ctx);
    }

    /**
     * Returns built descriptors, while listColumnDefinitions returns the builders so callers can
     * adjust them before build. Both fill their list through collectFromItems.
     */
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
     * Pushes one output item per column.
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
        // A column size of -1, the default when info:columnsize is absent, leaves ColumnSize out
        // of the output.
        if (column.getColumnSize() > -1)
        {
            context.setOutput("ColumnSize",column.getColumnSize() + "");
        }

        // Other properties are written after the standard fields. A property with the same key as
        // a standard field therefore replaces that field's value before the push.
        for (Enumeration keys = column.getOtherProperties().keys(); keys.hasMoreElements();)
        {
            String propertyKey = (String)keys.nextElement();
            context.setOutput(propertyKey,column.getOtherProperties().get(propertyKey));
        }

        context.pushItem();
    }

    /**
     * A blank query adds nothing and raises no error. Only items whose info:type is "data" or
     * "input", in any case, become columns; the rest are skipped. On any failure the columns
     * already added stay in the list and an RSBException with code "500" is thrown.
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
                        // Missing attributes fall back to defaults: data type "string", column
                        // size -1, false for every flag, and an empty string for the text fields.
                        ColumnDescriptor.Builder builder = new ColumnDescriptor.Builder()
                                .name(rsbItem.getAttr("info:name"))
                                .tableName(tableName)
                                .baseCatalogName(connectionProperties.getCatalog())
                                .baseSchemaName(connectionProperties.getSchema())
                                .key(StringUtils.toBoolean(rsbItem.getAttr("info:iskey"),false))
                                .dataTypeName(StringUtils.defaultIfEmpty(rsbItem.getAttr("info:datatype"),"string"))
                                .description(StringUtils.defaultIfEmpty(rsbItem.getAttr("info:description"),""))
                                .filterable(Boolean.valueOf(StringUtils.toBoolean(rsbItem.getAttr("info:filterable"),false)))
                                .internalName(StringUtils.defaultIfEmpty(rsbItem.getAttr("other:internalname"),""))
                                .filterName(StringUtils.defaultIfEmpty(rsbItem.getAttr("other:filtername"),""))
                                .aggregate(StringUtils.defaultIfEmpty(rsbItem.getAttr("other:aggregate"),""))
                                .columnSize(StringUtils.toInt(rsbItem.getAttr("info:columnsize"), -1))
                                .readOnly(StringUtils.toBoolean(rsbItem.getAttr("info:isreadonly"),false))
                                .required(StringUtils.toBoolean((rsbItem.getAttr("info:required")),false))
                                .references(StringUtils.defaultIfEmpty(rsbItem.getAttr("info:references"),""))
                                .values(StringUtils.defaultIfEmpty(rsbItem.getAttr("info:values"),""))
                                .kind(StringUtils.defaultIfEmpty(rsbItem.getAttr("info:type"),"input"))
                                .numericPrecision(StringUtils.defaultIfEmpty(rsbItem.getAttr("info:precision"), ""))
                                .numericScale(StringUtils.defaultIfEmpty(rsbItem.getAttr("info:scale"), ""));

                        // Every other:* attribute is also copied as an other property, including
                        // internalname, filtername and aggregate, which are already set above.
                        for (String attr : rsbItem.listAttrs("other:*"))
                        {
                            builder.otherProperty(attr, rsbItem.getAttr(attr));
                        }

                        // The raw List receives either builders or built descriptors depending on
                        // toBuilder, so each caller's list type must match the flag it passes.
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
                throw new RSBException("500", StringUtils.describe(ex));
            }
        }
    }

    /**
     * Holder for a value kept in a state store.
     */
    public static class StoredValue implements Releasable
    {
        /**
         * close only clears this value and leaves the holder in whatever store contains it, so a
         * later read returns null.
         */
        public Object value;

        public StoredValue()
        {}

        public StoredValue(Object value)
        { this.value = value; }

        /**
         * Releases the stored value.
         */
        @Override
        public void close()
            throws Exception
        { this.value = null; }
    }
}
