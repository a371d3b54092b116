package NorriTix;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the results of statements: each is handed to handleResult, which passes those it keeps to
 * processResult.
 */
public abstract class ResultHandlerBase {
    private final List<ExecutionOptions> results = new ArrayList<ExecutionOptions>();

    protected abstract void handleResult(ExecutionOptions result) throws Exception;

    protected void processResult(ExecutionOptions result) {
        results.add(result);
    }

    public List<ExecutionOptions> getResults() {
        return results;
    }
}
