package NorriTix;

import java.util.Comparator;

/**
 * The key of an expression set of a planner's dataflow: the name of the expression and the kind
 * of source it reads (TableRef.getType's code). Keys are ordered by name alone (COMPARATOR, case
 * ignored), so a type changed in place (ExprMap.remapTypes) leaves a map in order.
 */
public class ExprKey {
    public static final Comparator<ExprKey> COMPARATOR = new Comparator<ExprKey>() {
        @Override
        public int compare(ExprKey a, ExprKey b) {
            return String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
        }
    };

    private final String name;
    private int type;

    public ExprKey(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
