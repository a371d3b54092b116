/*
 * Statement that runs its command text through a ContextExecutor. initialize creates the executor
 * for the given context before base initialization, and execute hands commandText to it.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;

public class ConnectedStatement extends BaseStatement2 {

	public ConnectedStatement(RSBContext context) throws RSBException {
		super(context);
	}

	public ConnectedStatement(RSBContext context, boolean useIndex) throws RSBException {
		super(context, useIndex);
	}

	@Override
	public void initialize(RSBContext context) throws RSBException {
		executor = new ContextExecutor(context);
		super.initialize(context);
	}

	@Override
	public void execute()throws RSBException{
		executor.run(commandText);
	}
}
