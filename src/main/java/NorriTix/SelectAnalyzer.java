package NorriTix;

/**
 * Facts about a SELECT.
 */
public final class SelectAnalyzer {
    private SelectAnalyzer() {
    }

    /**
     * True when the select list holds constants only, so that the query reads nothing from its
     * sources.
     */
    public static boolean isTrivial(SelectListSource select) {
        if (select.getColumns().size() == 0) {
            return false;
        }
        for (Object column : select.getColumns()) {
            if (!(column instanceof NamedExpression)) {
                return false;
            }
        }
        return true;
    }
}
