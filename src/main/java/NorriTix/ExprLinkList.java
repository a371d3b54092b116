package NorriTix;

import java.util.ArrayList;

/**
 * The links one value goes through, in order.
 */
public class ExprLinkList extends ArrayList<ExprLink> {
    /**
     * True when the other list goes through the same keys in the same order.
     */
    public boolean sameKeys(ExprLinkList other) {
        if (other.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (ExprKey.COMPARATOR.compare(get(i).getKey(), other.get(i).getKey()) != 0) {
                return false;
            }
        }
        return true;
    }
}
