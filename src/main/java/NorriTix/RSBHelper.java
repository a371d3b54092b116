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

    public static Object getStoredValue(ObjectRegistry store, String key)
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
        ObjectRegistry store = getConnectionStore(ctx);
        setStoredValue(store, key, value);
    }

    public static void setStoredValue(ConnectionProperties con, String key, Object value)
        throws RSBException
    {
        ObjectRegistry store = con.getStateStore();
        setStoredValue(store, key, value);
    }

    public static void setStoredValue(ObjectRegistry store, String key, Object value)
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

    public static ObjectRegistry getConnectionStore(RSBContext ctx)
        throws RSBException
    {
        // The context must hold a ConnectionProperties under "connection". getStateStore instead reads
        // a store kept directly under "statestore".
        ConnectionProperties con = (ConnectionProperties)ctx.getObject("connection");
        return con.getStateStore();
    }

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
        RSBItem item = ctx.getOutputItem();

        // tag this as a schema row
        item.setAttr("@isschema", "true");

        if (!StringUtils.isNullOrEmpty(info.getCatalog()))
            item.setAttr("CatalogName", info.getCatalog());

        if (!StringUtils.isNullOrEmpty(info.getSchema()))
            item.setAttr("SchemaName", info.getSchema());

        // Catalog and schema are set only when non-empty, while these attributes are always set,
        // even when null.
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
                    Object value = rs.getObject(info.getOrdinal());
                    
                    // Null and empty values both become "", so the two cannot be told apart in the
                    // returned items.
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
                DateConverter dt = DateConverter.parse(value);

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
            throw new RSBException("500", StringUtils.describe(e));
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
        ObjectRegistry connectionStore = getStateStore(ctx);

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

        return (holder != null) ? true : false;
    }

    private static void advanceIterator(RSBContext ctx, RSBItem request)
        throws RSBException
    {
        ObjectRegistry store = getStateStore(ctx);
        IteratorHolder holder = (IteratorHolder)store.get("ITERATOR");

        // Pushing stops at PageSize items or when the iterator runs out, whichever comes first.
        for (int i=0; holder.iterator.hasNext() && i < StringUtils.toInt(request.getAttr("PageSize"), 1000); i++)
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
        public void close()
            throws Exception
        { this.value = null; }
    }
}
