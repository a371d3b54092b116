package NorriTix;

/**
 * Resolves EXTRACT(part, date): when both are literals the call is evaluated now, through the
 * engine's EXTRACT, and stands as its value under the call's alias; otherwise the call stays for
 * the engine to evaluate on each row.
 */
final class ExtractFunctionResolver implements ItemResolver
{
    private static final ExtractFunction FUNCTION = new ExtractFunction();

    @Override
    public AbstractKeyParameter resolve(BaseNamedItem item) throws Exception
    {
        FunctionCall call = (FunctionCall) item;
        Object part = call.getArguments().get(0);
        Object date = call.getArguments().get(1);
        if (!(part instanceof ColumnRef && ((ColumnRef) part).isConstant()
                && date instanceof ColumnRef && ((ColumnRef) date).isConstant()))
        {
            return call;
        }
        Object value = FUNCTION.evaluate(null, new Object[] {
            ((ColumnRef) part).getType().getValue(), ((ColumnRef) date).getType().getValue() });
        ColumnRef literal = value == null ? new ColumnRef(new AlgorithmParams(DataType.NULL, null))
                : new ColumnRef(new AlgorithmParams(DataType.NUMBER, String.valueOf(value)));
        return call.hasAlias() ? new NamedExpression(call.getAlias(), literal) : new NamedExpression(literal);
    }

    @Override
    public boolean isSupported(BaseNamedItem item)
    {
        return item instanceof FunctionCall && StringUtils.equalsIgnoreCase("EXTRACT", item.getName())
                && ((FunctionCall) item).getArguments().size() == 2;
    }
}
