package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

public class ContextualOperation extends ContextOperationBase
{
	public ContextualOperation() throws RSBException
	{
	}

	public ContextualOperation(RSBContext ctx) throws RSBException
	{
		super(ctx);
	}

	public ContextualOperation(RSBContext ctx, boolean tracing) throws RSBException
	{
		super(ctx, tracing);
	}

	/**
	 * Creates the executor for the given context on first use, then lets the base class prepare.
	*/
	@Override
	public void prepare(RSBContext ctx) throws RSBException
	{
		// Only the first context creates the executor, and later prepare calls keep it.
		if (executor == null)
		{
			executor = new ContextExecutor(ctx);
		}
		super.prepare(ctx);
	}

	/**
	 * Expects prepare to have run, because the executor is used without a null check.
	 */
	@Override
	public void run() throws RSBException
	{
		executor.execute(parameters);
	}
}
