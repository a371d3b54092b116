package NorriTix;

/**
 * Provides the position of an item.
 */
interface IndexedItem {
    /**
     * Returns the position of the item.
     * 
     * @return the position of the item.
     */
    int getPosition();
}
