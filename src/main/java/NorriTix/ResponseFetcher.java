package NorriTix;

/**
 * Fetches a response handler for the given request values.
 */
public interface ResponseFetcher {
	Handler fetch(String path, String host, String request, String post) 
		throws Exception;
}
