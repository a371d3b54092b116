package NorriTix;

import java.util.ArrayList;

/**
 * Where a JSON writer is: 0 before the document, 1 in an object, 2 after a property name, 3 in an
 * array, 4 after the document. Each open object or array is a level of its own, with its state and
 * the number of items written in it; without an open one the state is the document's (0 or 4).
 */
public class JsonStateStack {
    private final ArrayList<int[]> levels = new ArrayList<int[]>();
    private int documentState;

    /**
     * Opens an object (0) or an array (1): in it the state is 1 or 3, with no items yet.
     */
    public void push(int kind) {
        levels.add(new int[] { kind == 0 ? 1 : 3, 0 });
    }

    /**
     * Closes the innermost object or array; the state is the one around it again.
     */
    public void pop() {
        levels.remove(levels.size() - 1);
    }

    public int getState() {
        return levels.isEmpty() ? documentState : top()[0];
    }

    public void setState(int state) {
        if (levels.isEmpty()) {
            documentState = state;
        } else {
            top()[0] = state;
        }
    }

    public int getItemCount() {
        return levels.isEmpty() ? 0 : top()[1];
    }

    public void incrementItemCount() {
        top()[1]++;
    }

    public boolean hasOpenContainer() {
        return !levels.isEmpty();
    }

    /**
     * The number of open objects and arrays.
     */
    public int getDepth() {
        return levels.size();
    }

    /**
     * True before anything is written.
     */
    public boolean isInitial() {
        return levels.isEmpty() && documentState == 0;
    }

    public void clear() {
        levels.clear();
        documentState = 0;
    }

    private int[] top() {
        return levels.get(levels.size() - 1);
    }
}
