package NorriTix;

import java.util.Vector;

import rssbus.RSBItem;

/**
 * Picks items by the value of an attribute.
 */
final class ItemFilter {
    private ItemFilter() {
    }

    /**
     * Adds to out, in order, the items whose attribute matches the pattern (% and _ as LIKE has
     * them, in any case); a null pattern takes every item.
     */
    public static void collect(RSBItem[] items, String attr, String pattern, Vector out) throws Exception {
        for (RSBItem item : items) {
            if (ShowBuilder.matches(item.getAttr(attr), pattern)) {
                out.add(item);
            }
        }
    }
}
