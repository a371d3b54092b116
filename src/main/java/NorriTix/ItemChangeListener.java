package NorriTix;

/**
 * Hears of the items of a ChangeSource: an item updated (its schema and target, the rows it holds,
 * its group, category and the time it was opened) and an event of an item (its type).
 */
public interface ItemChangeListener {
    void onItemUpdate(String itemName, String schema, String target, int rowCount, String groupId, long category,
            String openTime);

    void onItemEvent(String itemName, String schemaName, String objectName, int eventType);
}
