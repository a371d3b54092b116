package NorriTix;

import java.util.ArrayList;

/**
 * The ways (ExprLinkLists) the values of one expression, its key, can flow through a plan.
 */
public class ExprSet extends ArrayList<ExprLinkList> {
    private final ExprKey key;

    public ExprSet(ExprKey key) {
        this.key = key;
    }

    public ExprKey getKey() {
        return key;
    }

    /**
     * This set, the actual side, carried on to the formal side: the ways of this set the scope
     * takes, then those of formal (null for none) that it takes; null when none is left.
     */
    public ExprSet propagateForward(ExprSet formal, PropagationMode mode, PropagationScope scope) {
        return merge(this, formal, mode, scope);
    }

    /**
     * This set, the formal side, carried back to the actual side: the ways of value (null for
     * none) the scope takes, then those of this set; null when none is left.
     */
    public ExprSet propagateBackward(ExprSet value, PropagationMode mode, PropagationScope scope) {
        return merge(value, this, mode, scope);
    }

    /**
     * The one way the set resolves to: its only way under ValuePropagation, its shortest under
     * Optimized; null when it has none, or several under ValuePropagation.
     */
    public ExprLinkList resolve(PropagationMode mode) {
        if (isEmpty() || (mode == PropagationMode.ValuePropagation && size() > 1)) {
            return null;
        }
        ExprLinkList best = get(0);
        for (ExprLinkList list : this) {
            if (list.size() < best.size()) {
                best = list;
            }
        }
        return best;
    }

    private ExprSet merge(ExprSet first, ExprSet second, PropagationMode mode, PropagationScope scope) {
        ExprSet res = new ExprSet(key);
        for (ExprSet set : new ExprSet[] { first, second }) {
            if (set == null) {
                continue;
            }
            for (ExprLinkList list : set) {
                if (takes(list, scope) && !(mode == PropagationMode.Optimized && res.holds(list))) {
                    res.add(list);
                }
            }
        }
        return res.isEmpty() ? null : res;
    }

    private boolean takes(ExprLinkList list, PropagationScope scope) {
        if (scope != PropagationScope.Local) {
            return true;
        }
        for (ExprLink link : list) {
            if (!TypeMatcher.matches(link.getKey().getType(), key.getType())) {
                return false;
            }
        }
        return true;
    }

    private boolean holds(ExprLinkList list) {
        for (ExprLinkList l : this) {
            if (l.sameKeys(list)) {
                return true;
            }
        }
        return false;
    }
}
