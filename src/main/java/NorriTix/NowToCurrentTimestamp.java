package NorriTix;

/**
 * Resolver for the NOW function call, which is renamed
 * to CURRENT_TIMESTAMP
 */
final class NowToCurrentTimestamp implements ItemResolver
{
    /**
     * Name of the function that is replaced
     */
    private static final String NOW_KEYWORD = "NOW";

    /**
     * Renames NOW() into CURRENT_TIMESTAMP() function call
     * 
     * @param item element that might contain NOW() function call
     * @return standard function call
     */
    @Override
    public AbstractKeyParameter resolve(BaseNamedItem item)
		throws Exception
	{
        // Any item not named NOW is returned unchanged. The name comparison is done by
        // StringUtils.equalsIgnoreCase.
        if (!StringUtils.equalsIgnoreCase(NOW_KEYWORD, item.getName()))
        {
            return item; // no change
        }

        // This cast assumes a NOW-named item is a FunctionCall, which isSupported ensures when it
        // is checked first.
        FunctionCall functionCall = (FunctionCall)item;
        FunctionCall supportedNowFunction = null;

        // The alias is kept only for a renamed item. The arguments are carried over in both cases.
        if (item.isRenamed())
        {
            supportedNowFunction = new FunctionCall(
                "CURRENT_TIMESTAMP", functionCall.getAlias(), functionCall.getArguments());
        }
        else
        {
            supportedNowFunction = new FunctionCall(
                "CURRENT_TIMESTAMP", functionCall.getArguments());
        }

        return supportedNowFunction;
    }

	/**
	 * Defines whether current resolver can handle item
	 *
	 * @param item entity for checking
	 * @return true if can
	 */
	@Override
	public boolean isSupported(BaseNamedItem item)
	{
		if(!(item instanceof FunctionCall))
		{
			return false;
		}

		// NOW with any arguments is not supported.
		final FunctionCall functionCall = (FunctionCall)item;
		// validate NOW function call
		return StringUtils.equalsIgnoreCase(NOW_KEYWORD, functionCall.getName()) &&
			(0 == functionCall.getArguments().size());
	}
}
