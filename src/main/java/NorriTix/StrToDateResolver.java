package NorriTix;

/**
 * Resolves the transformation of the STR_TO_DATE syntax.
 *
 */
final class StrToDateResolver implements ItemResolver
{
    /**
     * The function.
     */
    private static final String FUNCTION_NAME = "STR_TO_DATE";

    /**
     * Returns the resolved expression.
     *
     * @param item The expression to resolve.
     *
     * @return The function call expression that calls DATE_FORMAT.
     *
     * @throws Exception If the resolving fails.
     */
    @Override
    public AbstractKeyParameter resolve(final BaseNamedItem item)
            throws Exception
    {
        FunctionCall expr = (FunctionCall) item;
        if (expr.hasAlias()) {
            return new FunctionCall("DATE_FORMAT", expr.getAlias(),
                    expr.getArguments());
        }
        return new FunctionCall("DATE_FORMAT", expr.getArguments());
    }

    /**
     * Determines the item is supported.
     *
     * @param item The expression to check.
     *
     * @return True if the item is supported, false otherwise.
     */
    @Override
    public boolean isSupported(final BaseNamedItem item)
    {
        if (!(item instanceof FunctionCall))
        {
            return false;
        }

        FunctionCall expr = (FunctionCall) item;

        // Only calls named exactly STR_TO_DATE that take two arguments are rewritten.
        return StringUtils.areEqual(FUNCTION_NAME, expr.getName())
                && 2 == expr.getArguments().size();
    }
}
