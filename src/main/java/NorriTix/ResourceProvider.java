package NorriTix;

/**
 * Contract for executing, describing and preparing requests.
 */
public interface ResourceProvider {

    
    Object execute(RequestContext req, ExecutionOptions options) throws Exception;

    
    ResponseInfo describe(RequestContext context) throws Exception;

    /**
     * The SQL function the node calls, or null for a node that calls none.
     */
    BaseFunction createRequest(RequestContext req) throws Exception;

    /**
     * Whether the value is known before the query runs.
     */
    boolean isReady() throws Exception;

}
