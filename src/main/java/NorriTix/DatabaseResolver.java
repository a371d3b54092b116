/*
 * Shared base for query resolvers that look up database names in a ClientSession's catalog and
 * return their handlers. When several names are given, the session's multi-database store is
 * returned if one is configured. An empty name list falls back to the session default, or to
 * INFORMATION_SCHEMA when there is none. applyVisitor rewrites the names in a single-database
 * statement with a visitor chosen by whether that store exists. Unknown names throw an
 * RSBException, and subclasses supply resolve.
 */
package NorriTix;

import rssbus.RSBException;

/**
 * Base class for all database-level resolvers. It is used to
 * implement some common routines.
 */
abstract class DatabaseResolver implements QueryResolver
{

	protected final ConnectionWrapper wrapper;

	protected ClientSession connection;

	protected final ResolverConfig config;

	// -------------------------------------------------- static fields

	protected final static ResolverHelper helper = new ResolverHelper();

	// --------------------------------------------------- constructors

	protected DatabaseResolver(final ClientSession connection,
			final ResolverConfig config) {

		this.connection = connection;
		this.config = config;

		// Built once from the connection given here; reassigning connection later leaves this
		// wrapper on the old one.
		wrapper = new ConnectionWrapper(this.connection);
	}

	// ------------------------------------------------- protected methods

	protected Handler getDatabase(final String name) throws Exception {

		final Database db = connection.getCatalog().find(name);

		if (db == null) {
			throw new RSBException("Connection",
					LocalizedMessages3.formatMessage("Unknown database '{0}'.", new Object[] { name }));
		}

		return db.getHandler();
	}

	protected Handler getDatabase(String[] names) throws Exception {

		if (names.length > 1) {

			// Several names are answered only through the shared multi-database store; without one
			// the query is refused.
			if (connection.getSettings().multiDatabaseStore == null) {
				throw new UnsupportedOperationException(
						LocalizedMessages3.formatMessage("The Query on multiple databases is not supported."));
			}

			return connection.getSettings().multiDatabaseStore;
		}

		// With no names, the session default database is used, and INFORMATION_SCHEMA when there
		// is no default.
		if (names.length == 0) {

			if (connection.hasDefaultDatabase()) {
				names = new String[] { connection.getDefaultDatabase() };
			} else {
				names = new String[] { "INFORMATION_SCHEMA" };
			}
		}

		final String name = names[0];

		final Database store = connection.getCatalog().find(
				names[0]);

		if (store == null) {
			throw new RSBException("Connection",
					LocalizedMessages3.formatMessage("Unknown database '{0}'.", new Object[] { name }));
		}

		// INFORMATION_SCHEMA, mysql and UserViews are answered by their own catalog handler even
		// when a multi-database store exists.
		if (StringUtils.areEqual("INFORMATION_SCHEMA", names[0]) ||
				StringUtils.areEqual("mysql", names[0]) ||
				StringUtils.areEqual("UserViews", names[0])) {

			return store.getHandler();
		}

		// Any other existing database goes through the multi-database store when one is
		// configured, and through its own handler otherwise.
		return (connection.getSettings().multiDatabaseStore != null) ?
				connection.getSettings().multiDatabaseStore :
				store.getHandler();
	}

	protected void applyVisitor(final QueryRequest query, String[] names) {

		// Statements over several databases, and requests without a statement, are left unchanged.
		if (names.length > 1 || query.getStatement() == null) {
			return;
		}

		if (names.length == 0) {

			if (connection.hasDefaultDatabase()) {
				names = new String[] { connection.getDefaultDatabase() };
			} else {
				names = new String[] { "INFORMATION_SCHEMA" };
			}
		}

		// Only INFORMATION_SCHEMA and mysql are exempt here; UserViews is still rewritten, unlike
		// in getDatabase.
		if (StringUtils.areEqual("INFORMATION_SCHEMA", names[0]) ||
				StringUtils.areEqual("mysql", names[0])) {
			return;
		}

		// Without a multi-database store a DefaultNameVisitor is used; with one, a
		// DatabaseNameVisitor is used and given the target database name.
		final BaseVisitor visitor = (connection.getSettings().multiDatabaseStore == null) ? new DefaultNameVisitor(null,
				1) : new DatabaseNameVisitor(null,
				3);

		if (visitor instanceof DatabaseNameVisitor) {
			((DatabaseNameVisitor) visitor).setDatabase(names[0]);
		}

		visitor.visitSafely(query.getStatement(), null);
	}

	protected void checkDatabase(final String name) throws Exception {

		if (connection.getCatalog().find(name) == null) {
			throw new RSBException("Connection",
					LocalizedMessages3.formatMessage("Unknown database '{0}'.", new Object[] { name }));
		}

	}

	@Override
	public abstract Database resolve(
			final QueryRequest request) throws Exception;
}
