package NorriTix;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The connection pools of the process, one for each connection string, and the handles of the
 * connections they make.
 */
public class ConnectionRegistry {
    private static final Hashtable<String, ConnectionPool> POOLS = new Hashtable<String, ConnectionPool>();
    private static final Hashtable<String, Long> EVICTED = new Hashtable<String, Long>();
    private static final AtomicLong HANDLES = new AtomicLong();

    /**
     * The pool of the key, made with the idle time (PoolIdleTimeout, in milliseconds) and the most
     * connections (PoolMaxSize) given when it is first asked for. Idle connections that have
     * expired are let go at most once per idle time.
     */
    public static synchronized ConnectionPool getPool(String key, long idleMillis, int maxSize) {
        ConnectionPool pool = POOLS.get(key);
        if (pool == null) {
            pool = new ConnectionPool(key, idleMillis, maxSize);
            POOLS.put(key, pool);
            EVICTED.put(key, System.currentTimeMillis());
        } else if (System.currentTimeMillis() - EVICTED.get(key) >= idleMillis) {
            pool.evictExpired();
            EVICTED.put(key, System.currentTimeMillis());
        }
        return pool;
    }

    /**
     * The name of the pool the key belongs to, or null when it has no pool (any more).
     */
    public static String resolveKey(String key, String user, String password, String database) {
        return key != null && POOLS.containsKey(key) ? key : null;
    }

    public static String newHandle() {
        return "pooled-" + HANDLES.incrementAndGet();
    }
}
