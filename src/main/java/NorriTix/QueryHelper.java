package NorriTix;

/**
 * Questions about a request that decide how it runs.
 */
public class QueryHelper {
    /**
     * Whether a query asks only for its columns: its WHERE is false whatever the row (such as
     * WHERE 1 = 0), or its LIMIT is 0.
     */
    public static boolean isSchemaOnly(QueryRequest request) {
        KeyMaterial query = request == null ? null : request.getQuery();
        if (query == null) {
            return false;
        }
        AbstractKeyParameter limit = query.getLimit();
        if (limit instanceof ColumnRef && limit.isConstant() && "0".equals(limit.evaluateValue().getString(null))) {
            return true;
        }
        Condition where = query instanceof SelectListSource ? ((SelectListSource) query).getWhere() : null;
        return where != null && where.isConstant() && where.evaluateValue().getValue() != null && !where.evaluateValue().asBoolean(true);
    }
}
