package NorriTix;

import java.util.ArrayList;

/**
 * A stack of objects; peekAt(0) is the top, peekAt(1) the one below it, and so on.
 */
class ObjectStack {
	private final ArrayList<Object> items = new ArrayList<Object>();

	public void push(Object item) {
		items.add(item);
	}

	public Object pop() {
		return items.remove(items.size() - 1);
	}

	public Object peek() {
		return peekAt(0);
	}

	public Object peekAt(int depth) {
		return items.get(items.size() - 1 - depth);
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void clear() {
		items.clear();
	}
}
