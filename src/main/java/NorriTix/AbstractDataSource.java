package NorriTix;

import java.io.InputStream;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

/**
 * Base class for data sources that run on a script session.
 */
public abstract class AbstractDataSource implements StreamSource {

	protected ScriptSession session;
	
	/**
	 * Creates a session context based on the provided connection.
	 * @param connection The connection information.
	 * @return The session context.
	 * @throws RSBException An error occurred while creating the context.
	 */
	protected RSBContext createContext(ConnectionProperties connection) throws RSBException {
		if (session == null) {
			session = SessionFactory.create(connection);
		} else {
			session.reset();
		}
		
		RSBContext context = session.getContext();
		((SessionContextWrapper)context).getConnection().options.enabled = true;
		((SessionContextWrapper)context).getConnection().options.strict = true;
		
		context.setObject("connection", connection);
		
		session.setExtensions(new ContextExtension[] { new ConnectionExtension(connection) });
		
		return context;
	}
	
	@Override
	public abstract InputStream open(
		ConnectionProperties connection, ColumnInfo column, RSBItem item) throws Exception;
}
