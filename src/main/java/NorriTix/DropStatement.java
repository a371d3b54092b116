/*
 * Parses and holds a DROP statement. The AlterParser-only constructor starts at the object type:
 * USER takes its name from credentials, and any other type is read as a qualified name. The
 * dialect constructor skips DROP and accepts TABLE, LOCAL VIEW or VIEW. Both paths use
 * parseTableName, where an optional IF EXISTS sets ifNotExists.
 */
package NorriTix;

public class DropStatement extends BaseStatement {
	private boolean ifNotExists = false;
	
	private String objectType = "TABLE";

	public DropStatement(SqlDialectBase d) {
		super(d);
	}

	/**
	 * DROP DATABASE name or DROP USER account, read from the object type on.
	 */
	public DropStatement(AlterParser parser) throws Exception {
		super(null);
		// Any type other than USER, such as DATABASE, is read as a qualified name by
		// parseTableName.
		objectType = parser.next().text.toUpperCase();
		if (objectType.equals("USER")) {
			if (parser.accept("IF")) {
				parser.expect("EXISTS");
				ifNotExists = true;
			}
			CredentialsParser credentials = new CredentialsParser(parser);
			credentials.parse();
			// A user's name is the credentials' endpoint text, and table stays unset.
			tableName = credentials.getEndpoint().toString();
		} else {
			parseTableName(parser);
		}
	}

	public boolean isIfNotExists() {
		return ifNotExists;
	}

	@Override
	public void prepare(QueryContext context) throws Exception {
	}

	public DropStatement(AlterParser parser, SqlDialectBase d) throws Exception {
		super(d);

		parser.next();

		// Parse 'TABLE' or 'VIEW'
		KeywordToken t = parser.peek();

		if (t.matches("TABLE")) {
			parser.next();
			
			objectType = "TABLE";
		} else if (t.matches("LOCAL")) {
			// force parse local view
			parser.next();
			parser.expect("VIEW");

			objectType = "LOCAL VIEW";
		} else {
			// Any token other than TABLE or LOCAL must be VIEW, or expect fails.
			parser.expect("VIEW");
			
			objectType = "VIEW";
		}

		parseTableName(parser);
	}

	@Override
	public Object clone() {
		DropStatement obj = new DropStatement((SqlDialectBase) null);
		obj.copyFrom(this);
		return obj;
	}

	public String getObjectType() {
		return objectType;
	}

	@Override
	protected void copyFrom(BaseStatement ds) {
		super.copyFrom(ds);

		DropStatement ns = (DropStatement) ds;
		ifNotExists = ns.ifNotExists;
		objectType = ns.objectType;
	}

	private void parseTableName(AlterParser parser) throws Exception {
		KeywordToken t = parser.peek();

		// IF EXISTS clause
		if (t.matches("IF")) {
			parser.next();

			parser.expect("EXISTS");

			ifNotExists = true;

			t = parser.peek();
		}

		if (t.isEnd()) {
			throw parser.error(Messages
					.get("Expected table name but statement ended prematurely."));
		}

		// Table name
		String[] parts = ParameterCheck.splitQualifiedName(parser, getDialect());

		// The third part is used as both the table name and the alias.
		tableName = parts[2];
		table = new TableRef(parts[0], parts[1], tableName, tableName);
	}
}
