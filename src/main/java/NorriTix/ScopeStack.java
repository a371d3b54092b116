/*
 * Stack of name scopes with the innermost last, where pushing is lazy. A scope list is created
 * only when an entry is added, and suspendDepth counts pushes still waiting for one.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

class ScopeStack {
	private List<List<ScopeEntry>> scopes = new ArrayList<List<ScopeEntry>>();
	private List<ScopeEntry> currentScope;
	private int suspendDepth = 0;

	public List<ScopeEntry> getCurrentScope() {
		return currentScope;
	}

	public void clear() {
		scopes.clear();
		currentScope = null;
		suspendDepth = 0;
	}

	public void add(ScopeEntry entry) {
		if (currentScope == null) {
			if (suspendDepth > 0) {
				// Pending pushes beyond the first get null placeholders, so popScope removes one
				// slot per push. Example: two pushes followed by add leave one null and one new
				// list.
				for (int i = 0; i < suspendDepth-1; i++) {
					scopes.add(null);
				}
				suspendDepth = 0;
			}
			currentScope = new ArrayList<ScopeEntry>();
			scopes.add(currentScope);
		}
		currentScope.add(entry);
	}

	public void pushScope() {
		currentScope = null;
		suspendDepth++;
	}

	public void popScope() {
		boolean restore = false;
		// Popping a push that is still empty only lowers the count; the last such pop restores the
		// enclosing scope as current without removing anything.
		if (suspendDepth > 0) {
			suspendDepth--;
			if (suspendDepth != 0) {
				return;
			}
			restore = true;
		}
		int size = scopes.size();
		if (!restore && size > 0) {
			scopes.remove(--size);
		}
		currentScope = 
		(size > 0) ? scopes.get(size-1) : null;
	}

	public ScopeEntry findByName(String name) {
		if (name == null) {
			name = "";	
		}
		for (int i = scopes.size()-1; i>=0; i--) {
			List<ScopeEntry> scope = scopes.get(i);
			// Null placeholders are skipped; a null name is matched as "".
			if (scope != null) {
				for (int j=0; j<scope.size(); j++) {
					ScopeEntry entry = scope.get(j);
					if (name.equals(entry.getName())) {
						return entry;
					}
				}
			}
		}
		return null;
	}
}
