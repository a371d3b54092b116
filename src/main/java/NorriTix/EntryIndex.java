/*
 * A two-level index: the outer map is keyed by row index, and each inner map is keyed by a single
 * number combined from the entry's two keys. add keeps the first entry stored for a given row and
 * combined key, and allItems flattens every row into one list.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EntryIndex extends HashMap<Integer, HashMap<Integer, IndexedEntry>> {

    public void add(int rowIndex, IndexedEntry entry) {
        HashMap rowItems;
        // First key 5 with second key 3 gives 5 + 30,000,000 = 30,000,005.
        int key = entry.getFirstKey() + (10000000 * entry.getSecondKey());
        if (containsKey(rowIndex)) {
            rowItems = get(rowIndex);
            if (rowItems.containsKey(key)) {
                return;
            }
        } else {
            rowItems = new HashMap();
            put(rowIndex, rowItems);
        }
        rowItems.put(key, entry);
    }

    public List<IndexedEntry> allItems() {
        ArrayList arrayList = new ArrayList();
        Iterator it = values().iterator();
        while (it.hasNext()) {
            for (IndexedEntry entry : (Collection<IndexedEntry>) ((HashMap) it.next()).values()) {
                arrayList.add(entry);
            }
        }
        return arrayList;
    }
}
