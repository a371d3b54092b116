package NorriTix;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rssbus.RSBException;

/**
 * activeCount counts every created item not yet disposed, idle ones included. idleCount and the
 * permits both track the entries in idleQueue.
 */
public class ConnectionPool
{
    private String poolName;
    private long waitMillis;
    private int maxSize, pollMillis;
    private AtomicInteger idleCount, activeCount;
    private final LinkedList<PooledConnection> idleQueue = new LinkedList<PooledConnection> ();
    private Semaphore permits;

    /**
     * constructor of class ConnectionPool
     * @param poolName  pool name
     * @param waitMillis  wait time
     * @param maxSize max size
     */
    public ConnectionPool (String poolName, long waitMillis, int maxSize)
    {
        this.poolName = poolName;
        this.waitMillis = waitMillis;
        this.maxSize = maxSize;
        this.idleCount = new AtomicInteger (0);
        this.activeCount = new AtomicInteger (0);
        // Starts with no permits. Each enqueue releases one and each successful take consumes one,
        // so the permits stay equal to the number of queued items. Fair ordering serves waiters
        // first-come.
        this.permits = new Semaphore (0, true);
        this.pollMillis = 1000;
    }

    /**
     * get pool name
     * @return poolName
     */
    public String getName ()
    {
        return poolName;
    }

    /**
     * acquire connection data object
     * @return connection data object
     */
    public PooledConnection acquire () throws RSBException
    {
        PooledConnection item = null;
        // Creates without waiting only when nothing is idle and the pool is below maxSize.
        // Otherwise it waits up to pollMillis (1000 ms) for an idle item.
        if (idleCount.get () == 0 && activeCount.get () < maxSize)
            item = createItem ();
        if (item == null)
            item = takeIdle (pollMillis);
        // An invalid item is disposed, which frees its slot for the create below.
        if (item != null && !item.isValid ())
        {
            disposeItem (item);
            item = null;
        }
        if (item == null && activeCount.get () < maxSize)
            item = createItem ();
        // Returns null when the pool is full and nothing became idle in time.
        return item;
    }

    /**
     * release data access objects
     * @param item  connection data object
     */
    public void release (PooledConnection item)
    {
        this.enqueue (item, true);
    }

    /**
     * destroy connection data object
     * @param item connection data object
     */
    public void destroy (PooledConnection item)
    {
        this.disposeItem (item);
    }

    /**
     * evict expired connection data objects
     */
    public void evictExpired ()
    {
        // The loop is bounded by the idle count at the start; items that are kept go back to the
        // tail.
        int idleCount = this.idleCount.get ();
        for (int i = 0; i < idleCount; i++)
        {
            if (this.idleCount.get () > 0)
            {
                try
                {
                    PooledConnection item = takeIdle (1);
                    if (item != null)
                    {
                        // A kept item is re-enqueued with buffer false, which sets its expiry to
                        // -1. The next pass therefore disposes it unless release() has set a new
                        // expiry first.
                        if (item.getExpiry () >= System.currentTimeMillis () && item.isValid ())
                            this.enqueue (item, false);
                        else
                            this.disposeItem (item);
                    }
                }
                catch (Exception e) {}
            }
        }
    }

    /**
     * get idle count size
     * @return idle count size
     */
    public int getIdleCount ()
    {
        return this.idleCount.get ();
    }

    /**
     * get active count size
     * @return  active count size
     */
    public int getActiveCount ()
    {
        return this.activeCount.get ();
    }

    /**
     * enqueue data object
     * @param item  connection data object
     * @param buffer whether to set a new expiry time
     */
    private void enqueue (PooledConnection item, boolean buffer)
    {
        String key = item.getKey ();
        // Example: with waitMillis 30000, an item released at time T expires at T+30000.
        long expiry = (buffer) ? (System.currentTimeMillis () + waitMillis) : -1;
        if (!item.isValid ())
        {
            disposeItem (item);
            return;
        }
        // reset the item
        item.reset ();
        item.setExpiry (expiry);
        // check the exact match
        boolean match = false;
        try
        {
            // An item whose key does not resolve to this pool's name, or whose resolution throws,
            // is closed instead of pooled.
            String resolved = ConnectionRegistry.resolveKey (key, null, null, null);
            if (StringUtils.equalsIgnoreCase (poolName, resolved))
                match = true;
        }
        catch (Exception e) {}
        if (!match)
        {
            disposeItem (item);
            return;
        }
        // enqueue the item
        synchronized (idleQueue)
        {
            // Queue add, count and permit change under one lock, so a taker holding a permit
            // always finds an item to remove.
            item.setKey (key);
            idleQueue.addLast (item);
            idleCount.incrementAndGet ();
            permits.release ();
        }
    }

    /**
     * take out idle data objects
     * @param maxMillis time
     * @return data objects
     */
    private PooledConnection takeIdle (int maxMillis)
    {
        // wait for the next available connection
        boolean flag = false;
        PooledConnection item = null;
        long limit = maxMillis + System.currentTimeMillis ();
        for (;;)
        {
            // With maxMillis > 0 the loop ends at the deadline. With maxMillis <= 0 it retries
            // every 20 ms until a permit arrives. Interrupts are swallowed and the wait retried.
            if (maxMillis > 0)
            {
                if (maxMillis <= 0 || limit <= System.currentTimeMillis ())
                    break;
            }
            try
            {
                if (maxMillis <= 0)
                    flag = permits.tryAcquire (20, TimeUnit.MILLISECONDS);
                else
                    flag = permits.tryAcquire (maxMillis, TimeUnit.MILLISECONDS);
                if (!flag)
                    continue;
                break;
            }
            catch (InterruptedException ex) {}
        }
        // get the connections
        if (flag)
        {
            synchronized (idleQueue)
            {
                idleCount.decrementAndGet ();
                item = idleQueue.removeFirst ();
            }
        }
        return item;
    }

    /**
     * dispose data objects
     * @param item  connection data object
     */
    private void disposeItem (PooledConnection item)
    {
        // The count drops before close(), so the slot is freed even if close() throws.
        activeCount.decrementAndGet ();
        item.close ();
    }

    /**
     * create connection data objects
     * @return connection data object
     */
    private PooledConnection createItem ()
    {
        // The count rises before the item is constructed; null when the pool is already full.
        for (;;)
        {
            int count = activeCount.get ();
            if (count >= maxSize)
                return null;
            if (activeCount.compareAndSet (count, count + 1))
                break;
        }
        return new PooledConnection (this.getName (), ConnectionRegistry.newHandle ());
    }

}
