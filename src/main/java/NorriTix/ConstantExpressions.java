/*
 * Holds shared NUMBER-typed column-reference constants and helpers for recognizing and building
 * function-call conditions. isNamedCondition matches only a standard function call whose name
 * equals the expected one, ignoring case. copyWithName and newCondition build a new call with the
 * given parameters, carrying over the source's alias when it has one. newComparison wraps a binary
 * comparison in a cast node named by another call's alias.
 */
package NorriTix;

abstract class ConstantExpressions {
    public static final ColumnRef THOUSAND = new ColumnRef(DataType.NUMBER, "1000");
    public static final ColumnRef MILLION = new ColumnRef(DataType.NUMBER, "1000000");
    public static final ColumnRef SIXTY = new ColumnRef(DataType.NUMBER, "60");
    public static final ColumnRef SECONDS_PER_HOUR = new ColumnRef(DataType.NUMBER, "3600");
    public static final ColumnRef SEVEN = new ColumnRef(DataType.NUMBER, "7");
    public static final ColumnRef FOUR = new ColumnRef(DataType.NUMBER, "4");
    public static final ColumnRef TEN = new ColumnRef(DataType.NUMBER, "10");
    public static final ColumnRef TWO = new ColumnRef(DataType.NUMBER, "2");

    protected static boolean isNamedCondition(String expectedName, BaseNamedItem item) {
        if (!(item instanceof FunctionCall)) {
            return false;
        }
        FunctionCall cond = (FunctionCall) item;
        // Both tests must pass: a call whose name matches but is not standard still returns false,
        // as does any item that is not a FunctionCall.
        if (cond.isStandard() && StringUtils.equalsIgnoreCase(item.getName(), expectedName)) {
            return true;
        }
        return false;
    }

    protected static FunctionCall copyWithName(String functionName, ColumnDefList<AbstractKeyParameter> params, FunctionCall source) {
        if (source.hasAlias()) {
            return newCondition(functionName, source.getAlias(), params);
        }
        return newCondition(functionName, null, params);
    }

    protected static FunctionCall newCondition(String functionName, String retName, ColumnDefList<AbstractKeyParameter> params) {
        if (retName != null) {
            return new FunctionCall(functionName, retName, params);
        }
        return new FunctionCall(functionName, params);
    }

    protected static BaseNamedItem newComparison(OperatorType op, AbstractKeyParameter left, AbstractKeyParameter right, FunctionCall copyMeta) {
        BinaryExpr expression = new BinaryExpr(op, left, right);
        // copyMeta is dereferenced unconditionally, so it must not be null; unlike copyWithName,
        // hasAlias is not checked before its alias is read.
        return new CastExpr(copyMeta.getAlias(), expression);
    }
}
