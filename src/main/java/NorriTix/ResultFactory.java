package NorriTix;

import rssbus.RSBException;

/**
 * Creates transports for a connection.
 */
public interface ResultFactory
{
	/**
	 * Creates a transport.
	 * @param config the connection configuration.
	 * @return a newly created Transport instance.
	 */
	Transport create(ConnectionConfig config) throws RSBException;
	
	/**
	 * Creates a transport with a stream response handler.
	 * @param config the connection configuration.
	 * @param streamResponse the stream response.
	 * @return an instance of Transport.
	 */
	Transport createWith(ConnectionConfig config, StreamResponseHandler streamResponse) throws RSBException;
	
	/**
	 * Checks whether the scheme is accepted for the connection.
	 * @param scheme the scheme to check.
	 * @param connection the connection.
	 */
	boolean accepts(String scheme, ConnectionProperties connection);
}
