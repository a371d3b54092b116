package NorriTix;

/**
 * Contract for executing, describing and preparing requests.
 */
public interface ResourceProvider {

    
    Object execute(RequestContext req, ExecutionOptions options) throws Exception;

    
    ResponseInfo describe(RequestContext context) throws Exception;

    
    ExecutionOptions createRequest(RequestContext req) throws Exception;

    
    boolean isReady() throws Exception;

}
