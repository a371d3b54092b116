package NorriTix;

import java.util.ArrayList;
import java.util.Collections;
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
    private static CalendarDate dateCalendar = new CalendarDate();

    /**
     * Read only when a pipeline is built. When it is true, the finished pipeline is wrapped once
     * more in ObjectTypeProvider.
     */
    public static boolean enableTrace = false;

    public static Object getStoredValue(RSBContext ctx, String key)
        throws RSBException
    {
        StateStore store = getConnectionStore(ctx);
        return getStoredValue(store, key);
    }

    public static Object getStoredValue(ConnectionHandle con, String key)
        throws RSBException
    {
        StateStore store = con.getStateStore();
        return getStoredValue(store, key);
    }

    public static Object getStoredValue(StateStore store, String key)
        throws RSBException
    {
        // Entries under the key must be StoredValue. Both a missing key and a stored null return
        // null.
        StoredValue v = (StoredValue)store.get(key);
        if (v != null)
            return v.value;

        return null;
    }

    public static void setStoredValue(RSBContext ctx, String key, Object value)
        throws RSBException
    {
        StateStore store = getConnectionStore(ctx);
        setStoredValue(store, key, value);
    }

    public static void setStoredValue(ConnectionHandle con, String key, Object value)
        throws RSBException
    {
        StateStore store = con.getStateStore();
        setStoredValue(store, key, value);
    }

    public static void setStoredValue(StateStore store, String key, Object value)
        throws RSBException
    {
        // An existing holder is reused, so the same StoredValue object stays in the store with
        // only its value replaced.
        StoredValue v = (StoredValue)store.get(key);
        if (v == null)
            v = new StoredValue();

        v.value = value;
        store.put(key, v);
    }

    public static StateStore getConnectionStore(RSBContext ctx)
        throws RSBException
    {
        // The context must hold a ConnectionHandle under "connection". getStateStore instead reads
        // a store kept directly under "statestore".
        ConnectionHandle con = (ConnectionHandle)ctx.getObject("connection");
        return con.getStateStore();
    }

    public static StateStore getStateStore(RSBContext ctx)
        throws RSBException
    {
        return (StateStore)ctx.getObject("statestore");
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
        RSBItem item = ctx.getOutputItem();

        // tag this as a schema row
        item.setAttr("@isschema", "true");

        if (!StringUtils.isNullOrEmpty(info.getCatalogName()))
            item.setAttr("CatalogName", info.getCatalogName());

        if (!StringUtils.isNullOrEmpty(info.getSchemaName()))
            item.setAttr("SchemaName", info.getSchemaName());

        // Catalog and schema are set only when non-empty, while these attributes are always set,
        // even when null.
        item.setAttr("TableName", info.getTableName());
        item.setAttr("ColumnName", info.getColumnName());
        item.setAttr("DataTypeName", info.getDataTypeName());
        item.setAttr("Description", info.getDescription());
        item.setAttr("IsKey", info.isKey() ? "true" : "false");
        item.setAttr("IsNullable", info.isNullable() ? "true" : "false");
        item.setAttr("Ordinal", info.getOrdinal()+"");

        ctx.pushItem();
    }

    /**
     * Removes duplicates from a list.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list)
    {
        // The first occurrence is kept in its original order. A null element throws
        // NullPointerException because Hashtable rejects null keys.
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
        // The list is sorted in place, and its elements must be mutually Comparable. With reverse
        // the order is descending.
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
        // The target is cleared first, so attributes found only in returnItem are lost. Every
        // index of a multi-valued attribute is copied.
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
        if (item.isVectorItem())
        {
            returnItem.useVectorItem(true);

            // New map and vector containers are built, but the int[] and String[] entries are
            // shared with the source item.
            HashMap<String, int[]> newIndex = new HashMap<String, int[]>();
            Object keys[] = item.getKeyIndex().keySet().toArray();

            for (Object guid : keys)
                newIndex.put((String)guid, item.getKeyIndex().get(guid));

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
     * Builds the connection pipeline for the given connection type.
     */
    public static DatabaseConnection buildPipeline(ConnectionSettings2 settings,
                                                  ConnectionType type, DatabaseConnection factory)
        throws Exception
    {
        // Any non-empty UseOAuth setting adds ReconnectWrapper to the pipeline.
        boolean requiresAuth = StringUtils.isNullOrEmpty(ConfigReader.instance.get(ConfigSource.UseOAuth)) ? false : true;
        boolean batchable = (type == ConnectionType.BATCH) ? true : false;

        // create base-class directly
        SessionWrapper sw = new SessionWrapper(settings, null);
        // Wrappers are layered from inner to outer: session, protocol, optional batch, cache,
        // optional reconnect, the factory's type, then optional trace.
        ProtocolWrapper pw = new ProtocolWrapper(settings, sw);
        DatabaseConnection dc = batchable ? new BatchWrapper(settings, pw) : pw;

        dc = new CacheWrapper(settings, dc);
        dc = requiresAuth ? new ReconnectWrapper(settings, dc) : dc;

        if (factory != null)
        {
            // Only the factory's class is used. It must have a public (ConnectionSettings2,
            // DatabaseConnection) constructor, and a new instance wraps the pipeline so far.
            dc = (DatabaseConnection)factory.getClass().getConstructor(
                new Class<?>[]{ConnectionSettings2.class, DatabaseConnection.class}
            ).newInstance(new Object[] { settings, dc });
        }

        return enableTrace ? new ObjectTypeProvider(settings, dc) : dc;
    }

    public static RSBItem[] queryItems(String statement, ConnectionHandle ch)
        throws ConnectorException
    {
        try
        {
            DatabaseConnection dc =  ch.getConnection();
            
            ResultSet2 rs =
                dc.execute(
                    new QueryOperation(
                            ch, new SequencedItem(QueryRequest.parse(statement), 1)),
                            		new ParameterList(), 0);
            
            ArrayList<RSBItem> results = new ArrayList<RSBItem>();
            
            while(rs.next()) 
            {
                RSBItem item = ItemFactory.createItem();
                
                for(ColumnInfo info : rs.getColumns())
                {
                    Object value = rs.getObject(info.getOrdinal());
                    
                    // Null and empty values both become "", so the two cannot be told apart in the
                    // returned items.
                    String valueStr = value == null ? "" : value.toString();
                    item.setAttr(info.getColumnName(), valueStr);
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

    public static void flushSession(ConnectionHandle ch)
        throws ConnectorException
    {
        try
        {
            // find the component of the pipeline that implements
            // scoped state - then reset it
            DatabaseConnection conn = ch.getConnection();
            
        	// The getInner chain is walked to the first ReconnectWrapper. Without one, as when
        	// OAuth is off, nothing is reset.
        	while (conn != null && !(conn instanceof ReconnectWrapper))
        		conn = conn.getInner();
            
            if(conn != null)
            {
            	((ReconnectWrapper)conn).reset();
            }
        }
        catch (Exception e)
        {
            throw new ConnectorException(e);
        }
    }

    public static HashMap[] buildParamMap(QueryRequest response, String name, String value)
    {
        HashMap<String, String> hm = new HashMap<String, String>();

        for(BaseNamedItem col : response.getStatement().getColumns())
        {
            String colName = col.getName().toLowerCase();
            if(col.getExpression().getValue().getType() == ReferenceData.NULL)
                hm.put(colName, null);
            else
                hm.put(colName, col.getExpression().getValue().asString(""));
        }

        // For ExistsSubquery the given pair is added and overwrites a column with the same
        // lowercased name.
        if(response.getStatement() instanceof ExistsSubquery)
            hm.put(name.toLowerCase(), value);

        HashMap[] maps = new HashMap[1];
        maps[0] = hm;

        return maps;
    }

    /**
     * Returns a new HashMap for each row of the current ResultReader.
     */
    public static HashMap[] readRowMaps(ResultReader responseReader, ColumnSchema colInfo)
        throws RSBException
    {
        int rowCount = responseReader.getRowCount();
        HashMap[] returnMaps = new HashMap[rowCount];

        ColumnInfo[] colDefinitions = colInfo.columns;
        String[] colNames = colInfo.names;

        // moveNext is called once before each row is read. colNames and colDefinitions are paired
        // by position, and keys come from the definition's column name.
        for(int i=0; i<rowCount; i++)
        {
            responseReader.moveNext();
            HashMap<String, String> hash = new HashMap<String, String>();

            int j=0;
            for(String name : colNames)
            {
                int index = responseReader.getColumnIndex(name);
                ColumnInfo cd = colDefinitions[j++];
                String colName = cd.getColumnName();

                // Columns without a value are left out of the row's map entirely.
                if(responseReader.hasValue(index))
                {
                    String colValue = responseReader.getString(index);
                    hash.put(colName.toLowerCase(), StringUtils.defaultIfEmpty(colValue,null));
                }
            }

            returnMaps[i] = hash;
        }

        return returnMaps;
    }

    public static String formatDateValue(RSBItem request, String value)
        throws RSBException
    {
        String strFormat = request.getAttr("DateStringFormat");
        String dateFormat = request.getAttr("DateTimeStringFormat");

        // Only values containing a separator are parsed. For example, a plain digit string is
        // returned unchanged.
        if( value.contains(" ") ||
            value.contains(".") ||
            value.contains("/") ||
            value.contains(":") ||
            value.contains("-") )
        {
            try
            {
                CalendarDate dt = dateCalendar.parse(value);

                // A midnight value uses DateStringFormat when it is set. Otherwise
                // DateTimeStringFormat is used, and with neither set the value is unchanged.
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

    public static Object instantiate(Class cls)
        throws RSBException
    {
        try
        {
            // Requires a public no-argument constructor. Any failure is reported as "500" with the
            // message only.
            return cls.getConstructor().newInstance();
        }
        catch(Exception e)
        {
            throw new RSBException("500", StringUtils.getMessage(e));
        }
    }

    public static boolean containsInstanceOf(Object[] array, Class clazz)
    {
        for(int i=0; i<array.length; i++)
        {
            // Only an exact class match counts, so subclasses of clazz do not.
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
        StateStore connectionStore = getStateStore(ctx);

        // Once a holder is stored under "ITERATOR", later calls only push the next page.
        IteratorHolder holder = (IteratorHolder)connectionStore.get("ITERATOR");

        if (holder != null)
            advanceIterator(ctx, request);
        else
        {
            holder = new IteratorHolder();
            holder.iterator = ctx.iterate(readSql, request);
            // The queue holds five pages. For example, the default PageSize of 1000 gives a queue
            // of 5000.
            holder.iterator.setQueueSize( StringUtils.parseInt( request.getAttr("PageSize"), 1000 ) * 5);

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
        StateStore connectionStore = getStateStore(ctx);
        IteratorHolder holder = (IteratorHolder)connectionStore.get("ITERATOR");

        return (holder != null) ? true : false;
    }

    private static void advanceIterator(RSBContext ctx, RSBItem request)
        throws RSBException
    {
        StateStore store = getStateStore(ctx);
        IteratorHolder holder = (IteratorHolder)store.get("ITERATOR");

        // Pushing stops at PageSize items or when the iterator runs out, whichever comes first.
        for (int i=0; holder.iterator.hasNext() && i < StringUtils.parseInt(request.getAttr("PageSize"), 1000); i++)
            holder.iterator.push(ctx);
    }

    /**
     * Holder for a value kept in a state store.
     */
    public static class StoredValue implements Releasable
    {
        public Object value;

        public StoredValue()
        {}

        public StoredValue(Object value)
        { this.value = value; }

        /**
         * Releases the stored value.
         */
        @Override
        public void clear()
            throws Exception
        { this.value = null; }
    }
}
