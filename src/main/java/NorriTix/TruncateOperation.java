/*
 * Rewrites a TRUNCATE function call, matched by name without regard to case, into a TRUNC call
 * with the same arguments and, if present, the same alias.
 */
package NorriTix;

/**
 * The resolver that maps the TRUNCATE function to TRUNC.
 */
final class TruncateOperation implements ItemResolver {
	
	private static final String TRUNCATE_KEYWORD = "TRUNCATE";

	@Override
	public AbstractKeyParameter resolve(BaseNamedItem item) throws Exception {
		// Relies on isSupported having returned true; an item of any other type fails this cast
		// with ClassCastException.
		FunctionCall 
			f = (FunctionCall)item;
		
		if(f.hasAlias()) {     		
    		return new FunctionCall("TRUNC", f.getAlias(), f.getArguments());
    	}
    	else return new FunctionCall("TRUNC", f.getArguments());		
	}

	@Override
	public boolean isSupported(BaseNamedItem item) {
    	if (!(item instanceof FunctionCall)) return false;
    	
    	return StringUtils.equalsIgnoreCase(TruncateOperation.TRUNCATE_KEYWORD, 
    									  ((FunctionCall)item).getName());
	}	
}
