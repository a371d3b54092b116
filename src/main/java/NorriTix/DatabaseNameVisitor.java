package NorriTix;

/**
 * Writes the names of the tables a SELECT reads with the database as their first part, as a
 * store of several databases names them (DatabaseResolver).
 */
public class DatabaseNameVisitor extends DefaultNameVisitor {
	private String database;

	public DatabaseNameVisitor(BaseVisitor parent, int parts) {
		super(parent, parts);
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	@Override
	protected String catalogOf(TableRef table) {
		return database;
	}
}
