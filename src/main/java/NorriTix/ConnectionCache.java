/*
 * Keeps a process-wide registry of connection entries in one static Hashtable, keyed by each
 * entry's key. Callers get or create an entry for a row source or statement and keep the returned
 * key, then use it to toggle enabled, add to the count, list entries or remove the entry. The
 * public methods that change the table or read entries by key lock on the table, and findEntries
 * returns clones rather than the stored entries.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ConnectionCache {

    private static Hashtable<String, ConnectionEntry> entries = new Hashtable<String, ConnectionEntry>();

    /**
     * The lookup and the insert share one lock, so concurrent callers with the same source get one
     * entry and the same key.
     */
    public static String getOrCreateBySource(AbstractRowSource src, DateConverter time) {
        synchronized (entries){
            ConnectionEntry entry = findBySource(src);
            if(entry == null) {
                entry = new ConnectionEntry(src, time);
                entries.put(entry.key, entry);
            }

            return entry.key;
        }
    }

    /**
     * The same get-or-create rule as for sources, matched on the statement object.
     */
    public static String getOrCreateByStatement(StatementHandle cmd, DateConverter time) {

        synchronized (entries) {
            ConnectionEntry entry = findByStatement(cmd);
            if(entry == null){
                entry = new ConnectionEntry(cmd, time);
                entries.put(entry.key, entry);
            }
            return entry.key;
        }
    }

    /**
     * With a key, returns at most one entry, filtered by type ignoring case when a type is given.
     * Without a key, returns every entry whose name matches the type, or all entries when the type
     * is null.
     */
    public static ConnectionEntry[] findEntries(String type, String key) {
        synchronized (entries) {
            List<ConnectionEntry> found = new ArrayList<ConnectionEntry>();

            if(!StringUtils.isNullOrEmpty(key)) {
                ConnectionEntry entry = lookup(key);
                if(entry != null && (type == null || StringUtils.equalsIgnoreCase(entry.name, type))) found.add(entry.clone());
            }
            else {
                Enumeration<String> e = entries.keys();
                while(e.hasMoreElements()) {
                    ConnectionEntry entry = entries.get(e.nextElement());
                    if((type != null && !StringUtils.equalsIgnoreCase(type, entry.name)) ||
                            (!StringUtils.isNullOrEmpty(key) && !StringUtils.equalsIgnoreCase(key, entry.key))) continue;
                    found.add(entry.clone());
                }
            }

            return found.toArray(new ConnectionEntry[found.size()]);
        }
    }

    /**
     * A null or unknown key counts as disabled.
     */
    public static boolean isEnabled(String key) {
        if(key == null) return false;

        synchronized (entries) {
            ConnectionEntry entry = lookup(key);
            return entry != null && entry.enabled;
        }
    }

    public static void setEnabled(String key, boolean enabled) {
        if(key == null) return;

        synchronized (entries) {
            ConnectionEntry entry = lookup(key);
            if(entry != null) entry.enabled = enabled;
        }
    }

    /**
     * Adds to the entry's running count; null and unknown keys are ignored.
     */
    public static void addCount(String key, long count) {
        if(key == null) return;

        synchronized (entries) {
            ConnectionEntry entry = lookup(key);
            if(entry != null) entry.count +=count;
        }
    }

    public static void remove(String key) {
        synchronized (entries) {
            if(entries.containsKey(key)){
                entries.remove(key);
            }
        }
    }

    /**
     * Matches by object identity and does not lock; getOrCreateBySource calls it while holding the
     * table lock.
     */
    public static ConnectionEntry findBySource(AbstractRowSource src) {
        Enumeration<String> e = entries.keys();
        while(e.hasMoreElements()){
            ConnectionEntry entry = entries.get(e.nextElement());
            if(src == entry.getSource()) return entry;
        }

        return null;
    }

    public static ConnectionEntry findByStatement(StatementHandle cmd) {

        Enumeration<String> e = entries.keys();
        while(e.hasMoreElements()){
            ConnectionEntry entry = entries.get(e.nextElement());
            if(cmd == entry.getSource()) return entry;
        }

        return null;
    }

    /**
     * Callers already hold the table lock; Java monitors are reentrant, so locking again here does
     * not block.
     */
    private static ConnectionEntry lookup(String key) {
        synchronized (entries) {
            if(entries.containsKey(key)) return entries.get(key);
        }

        return null;
    }
}
