package NorriTix;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The slots of the iterators a connection reads with at once: next takes the lowest free slot,
 * release gives it back; closeAll and clear free every slot.
 */
class IteratorPool {
    private final TreeSet<Integer> used = new TreeSet<Integer>();

    public synchronized int next() {
        int slot = 0;
        while (used.contains(slot)) {
            slot++;
        }
        used.add(slot);
        return slot;
    }

    public synchronized void release(int slot) {
        used.remove(slot);
    }

    /**
     * The slots taken, as text, lowest first.
     */
    public synchronized ArrayList<String> listKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        for (Integer slot : used) {
            keys.add(String.valueOf(slot));
        }
        return keys;
    }

    public synchronized void closeAll() {
        used.clear();
    }

    public void clear() {
        closeAll();
    }
}
