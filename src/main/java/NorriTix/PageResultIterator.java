/*
 * Runs a paged query or operation while limiting how many may run at once for each connection and
 * query. Two static tables are shared by all instances. One maps "connection:query" to a fair
 * semaphore, and the other maps each connection to a pool that hands out iterator slots. start()
 * takes a permit and a slot, then opens a page provider. readItems() drains the provider and
 * always gives the slot and permit back. The static list, close and remove methods inspect or tear
 * down these tables by the "_userconnection" setting.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

class PageResultIterator extends IteratorBase {
    /**
     * Two minutes (120000 ms) is how long acquireIterator waits for a permit before it throws a
     * timeout.
     */
    private static final int ACQUIRE_TIMEOUT_MS = 2 * 60 * 1000;

    // iterator pools keyed by connection
    private static Hashtable<String, IteratorPool> connectionIterators = new Hashtable<String, IteratorPool>();
    // semaphores keyed by connection and query
    private static Hashtable<String, Semaphore> connectionSemaphores = new Hashtable<String, Semaphore>();

    private PaginationStrategy pageSource;
    private PageProvider pageProvider;
    /**
     * Id of the sequenced parameters, or "" when none are given; it is appended to the connection
     * key to choose the semaphore.
     */
    private String cacheKey;
    /**
     * Slot number from the connection's pool; it is sent to the provider as "iterator@key" and
     * handed back on release.
     */
    private int iteratorKey;

    public PageResultIterator(QueryProvider collection, RSBContext item, Object queryObj, Hashtable queryParams, SequencedItem parameters, PaginationStrategy pageMgr) {
        super(collection, item, queryObj, queryParams);
        pageSource = pageMgr;
        if (parameters != null)
            cacheKey = parameters.getId();
        else
            cacheKey = "";
    }

    @Override
    public void start() throws Exception {
        // The slot taken here is released in the finally block of readItems, or here when start
        // fails, so each successful start must be followed by readItems.
        iteratorKey = acquireIterator(settings, cacheKey);
        try {

        QueryRequest fromIterator = null;
        Hashtable<String, String> iteratorError = null;
        if (query instanceof String) {
            fromIterator = provider.parse((String) query);
        }
        // The slot key is added only when the string parsed or the query is an operation. When
        // params is not null it is that same table, so the caller's map gains the entry.
        if ((fromIterator != null) || query instanceof RSBOperation) {
            iteratorError = params;
            if (iteratorError == null)
                iteratorError = new Hashtable<String, String>();

            iteratorError.put("iterator@key", iteratorKey + "");
        }
        if (query instanceof RSBOperation) {
            pageProvider = provider.openOperation(context, (RSBOperation) query, iteratorError, pageSource);
        }
        else if (fromIterator != null) {
            pageProvider = provider.openQuery(context, fromIterator, iteratorError, pageSource);
        }

        // The provider stays null when a string query parses to null or the query is of another
        // type; readItems then returns an empty list.
        if (pageProvider != null) {
            // Queue size comes from the options with a default of 5000, and items are pulled one
            // per batch with no item limit (-1).
            pageProvider.setQueueSize(getOptions().getInt(MetadataOption.ParallelPageProviderQueueSize, 5000));
            pageProvider.setBatchSize(1);
            pageProvider.setMaxItems(-1);
            if (pageSource instanceof RowHandler)
                pageProvider.setPageListener((RowHandler) pageSource);
        }
        }
        catch (Exception ex) {
            releaseIterator(settings, cacheKey, iteratorKey);
            throw ex;
        }

    }

    @Override
    public List<RSBItem> readItems() throws RSBException {
        try {
            List<RSBItem> records = new ArrayList<RSBItem>();

            if (pageProvider == null)
                // No records
                return records;

            // Collects every remaining item into memory before returning, stopping when the
            // provider reports finished or has no next item.
            while (!pageProvider.isFinished() && pageProvider.hasNext(-1)) {
                records.add(pageProvider.next());
            }

            return records;
        }
        finally {
            // Runs even when no provider was opened, so the permit taken in start is returned on
            // every path through readItems.
            releaseIterator(settings, cacheKey, iteratorKey);
        }
    }

    /**
     * Returns the pool's keys for the current connection, or an empty list when that connection
     * has never acquired an iterator.
     */
    public static ArrayList<String> listIterators(ConnectionProperties settings) throws RSBException {
        String key = settings.get("_userconnection");
        if (StringUtils.isNullOrEmpty(key))
            throw ExceptionFactory.create("CoreException", "Unknown connection: _userconnection is not defined", new Object[0]);

        synchronized (connectionIterators) {
            if (connectionIterators.containsKey(key)) {
                return connectionIterators.get(key).listKeys();
            }
        }

        return new ArrayList<String>();
    }

    /**
     * Reads MaxThreads with a fallback of 5, including when parsing throws; for example, "8"
     * yields 8 permits.
     */
    private static int maxThreads(ConnectionProperties settings) {
        String value = settings.get("MaxThreads");
        int nMax;
        try {
            nMax = StringUtils.toInt(value, 5);
        }
        catch (RuntimeException e) {
            nMax = 5;
        }
        return nMax;
    }

    private static int acquireIterator(ConnectionProperties settings, String queryKey) throws RSBException {
        Semaphore semaphore = null;
        IteratorPool iterators = null;

        String key = settings.get("_userconnection");
        if (StringUtils.isNullOrEmpty(key))
            throw ExceptionFactory.create("rsb:pageresult:acquire page", "Unknown connection: _userconnection is not defined", new Object[0]);

        // For example, connection "c1" with query id "q7" gives "c1:q7", so each query on a
        // connection is throttled separately.
        String queryConnKey = key + ":" + queryKey;

        // The semaphore is created once with fairness on. Its permit count is fixed at first use,
        // so a later MaxThreads change has no effect until removeIterator or closeIterators drops
        // it.
        synchronized (connectionSemaphores) {
            if (!connectionSemaphores.containsKey(queryConnKey)) {
                int nMax = maxThreads(settings);
                semaphore = new Semaphore(nMax, true);
                connectionSemaphores.put(queryConnKey, semaphore);
            }
            else {
                semaphore = connectionSemaphores.get(queryConnKey);
            }
        }

        // One pool per connection, shared by all of its queries, so slot numbers are unique across
        // queries on that connection.
        synchronized (connectionIterators) {
            if (!connectionIterators.containsKey(key)) {
                iterators = new IteratorPool();
                connectionIterators.put(key, iterators);
            }
            else {
                iterators = connectionIterators.get(key);
            }
        }

        // The wait happens outside both locks, so a blocked caller does not stop others from
        // looking up or releasing entries.
        try {
            if (!semaphore.tryAcquire(1, ACQUIRE_TIMEOUT_MS, TimeUnit.MILLISECONDS))
                throw ExceptionFactory.create("rsb:iterator", "Timeout when acquiring iterator semaphore.", new Object[0]);
        }
        catch (InterruptedException ex) {
            throw new RSBException("rsb:iterator", ExceptionFactory.format("Failed to acquire iterator semaphore."), ex);
        }

        return iterators.next();
    }

    /**
     * Returns the slot to the pool, then the permit. If removeIterator or closeIterators has
     * already dropped the semaphore, no permit is released.
     */
    private static void releaseIterator(ConnectionProperties settings, String queryKey, int pos) throws RSBException {
        Semaphore semaphore = null;

        String key = settings.get("_userconnection");
        String queryConnKey = key + ":" + queryKey;

        synchronized (connectionSemaphores) {
            if (connectionSemaphores.containsKey(queryConnKey)) {
                semaphore = connectionSemaphores.get(queryConnKey);
            }
        }

        synchronized (connectionIterators) {
            if (connectionIterators.containsKey(key))
                connectionIterators.get(key).release(pos);
        }

        if (semaphore != null)
            semaphore.release(1);
    }

    /**
     * Drops every semaphore whose key starts with "connection:" and closes the connection's pool,
     * which itself stays in the table.
     */
    public static void closeIterators(ConnectionProperties settings) {
        String key = settings.get("_userconnection");

        synchronized (connectionSemaphores) {
            for (Enumeration<String> e = connectionSemaphores.keys(); e.hasMoreElements();) {
                String conn = e.nextElement();
                if (conn.startsWith(key + ":"))
                    connectionSemaphores.remove(conn);
            }
        }

        synchronized (connectionIterators) {
            for (Enumeration<String> e = connectionIterators.keys(); e.hasMoreElements();) {
                String conn = e.nextElement();
                if (conn.equals(key))
                    connectionIterators.get(conn).closeAll();
            }
        }
    }

    /**
     * Forgets one query's semaphore and clears the whole connection's pool. A later acquire
     * creates a fresh semaphore with a full permit count.
     */
    public static void removeIterator(ConnectionProperties settings, String queryKey) {
        String key = settings.get("_userconnection");
        String queryConnKey = key + ":" + queryKey;

        synchronized (connectionSemaphores) {
            if (connectionSemaphores.containsKey(queryConnKey)) {
                connectionSemaphores.remove(queryConnKey);
            }
        }

        synchronized (connectionIterators) {
            if (connectionIterators.containsKey(key))
                connectionIterators.get(key).clear();
        }
    }
}
