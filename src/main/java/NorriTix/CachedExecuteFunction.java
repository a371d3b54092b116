/*
 * Function node that, when its first argument names a cache, runs the call against a per-context
 * CacheSession instead of the argument's own value.
 */
package NorriTix;

import java.util.List;

final class CachedExecuteFunction extends FunctionNode {

	/**
	 * Wraps a CacheConnection created with a null argument and fixed options; closing the session
	 * closes the connection.
	 */
	class CacheSession implements Releasable {
		public final CacheConnection connection = new CacheConnection(null);

		public CacheSession() {
			connection.setEnabled(true);

			connection.addOption("CacheContent=False");
			connection.addOption("FireEventsOnBrackets=True");
			connection.addOption("StringProcessingOptions=1");
		}

		public void setQuery(String query) {
			connection.setQuery(query);
		}

		@Override
		public void close() throws Exception {
			connection.close();
		}
	}

	public CachedExecuteFunction(FunctionCall parentCall, String alias, List<ResourceProvider> values) {
		super(parentCall,alias,values);
	}

	@Override
	public Object execute(RequestContext context, ExecutionOptions withOptions) throws Exception {
		if (getArgCount() <= 0) {
			return null;
		}
		ResourceProvider firstArg = getArg(0);
		if (firstArg  instanceof CacheNameArgument) {
			String cacheName = ((CacheNameArgument)firstArg).getName();

			// Sessions are kept in the request context under the cache name. Later calls with the
			// same name reuse the first session and never evaluate its query again. An empty query
			// returns null without caching anything.
			CacheSession session = (CacheSession)context.get(cacheName);
			if (session == null) {
				String query = (String)firstArg.execute(context, withOptions);
				if (StringUtils.isNullOrEmpty(query)) {
					return null;
				}
				session = new CacheSession();
				session.setQuery(query);
				context.put(cacheName, session);
			}

			BaseFunction request = resolveFunction(context);

			// build data from provided connection
			argValues[0] = session.connection;

			for(int i=1; i<argValues.length; i++) {
				//the first argument is replaced with our internal one
				argValues[i] = getArg(i).execute(context, withOptions);
			}

			Object result = request.evaluate(getEvalContext(context), argValues);
			return result;
		}
		// Any other first argument takes the ordinary FunctionNode path.
		return super.execute(context, withOptions);
	}

}
