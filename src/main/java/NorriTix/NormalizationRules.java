package NorriTix;

/**
 * When NormalizationVisitor flattens a chain of sources: a chain needs it when a source in it is a
 * nested join, and can have it when all its joins are inner joins.
 */
public final class NormalizationRules {
    private NormalizationRules() {
    }

    public static boolean requiresNormalization(TableRef table) {
        for (TableRef t = table; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
            if (t.isNested()) {
                return true;
            }
        }
        return false;
    }

    public static boolean supportsNormalization(TableRef table) {
        for (TableRef t = table; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
            if (t.hasJoin() && t.getJoin().getJoinType() != JoinType.INNER) {
                return false;
            }
            if (t.isNested() && !supportsNormalization(t.getNested())) {
                return false;
            }
        }
        return true;
    }
}
