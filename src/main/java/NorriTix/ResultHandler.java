/*
 * Passes each execution result given to handleResult straight to the inherited processResult.
 */
package NorriTix;

class ResultHandler extends ResultHandlerBase
{
    @Override
    protected void handleResult(final ExecutionOptions executionOptions) throws Exception {
        this.processResult(executionOptions);
    }
}
