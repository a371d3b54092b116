package NorriTix;

import java.util.Hashtable;

/**
 * Map of relations keyed by the lower-cased "source->target" pair of their keys.
 */
public class RelationIndex extends Hashtable<String, Relation> {
    /**
     * Builds the lookup key used by the index.
     *
     * @param key relation key
     * @return normalized map key
     */
    private static String keyOf(RelationKey key) {
        // Lower-casing makes lookups case-insensitive: source "Orders" and target "Items" give
        // "orders->items".
        return (key.getSource() + "->" + key.getTarget()).toLowerCase();
    }

    /**
     * Finds a relation by key.
     *
     * @param key relation key
     * @return relation or null
     */
    public Relation findByKey(RelationKey key) {
        if (key == null) {
            return null;
        }
        return this.get(keyOf(key));
    }

    /**
     * Adds a relation entry.
     *
     * @param entry relation entry
     */
    public void addEntry(Relation entry) {
        if (entry == null) {
            return;
        }
        // The relation serves as its own key, so a later entry with the same pair replaces the
        // earlier one. A null entry is ignored.
        this.put(keyOf(entry), entry);
    }
}
