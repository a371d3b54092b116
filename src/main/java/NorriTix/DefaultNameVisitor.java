package NorriTix;

/**
 * Writes the names of the tables a SELECT reads with the last parts of their names only (1: the
 * table; 2: schema and table), as the store of one database names them (DatabaseResolver).
 */
public class DefaultNameVisitor extends BaseVisitor {
	protected final int parts;

	public DefaultNameVisitor(BaseVisitor parent, int parts) {
		super(parent, null);
		this.parts = parts;
	}

	@Override
	public void visit(BaseStatement stmt, SchemaProvider context) throws Exception {
		if (!(stmt instanceof SelectListSource)) {
			return;
		}
		ColumnDefList<TableRef> tables = ((SelectListSource) stmt).getTables();
		for (int i = 0; i < tables.size(); i++) {
			TableRef t = tables.get(i);
			if (t.isTable()) {
				tables.set(i, new TableRef(catalogOf(t), parts > 1 ? t.getSchema() : null, t.getTableName(), t.getAlias(),
						t.getJoin(), t.getNested(), null, null, t.getTableOptions()).withApplied(t.getApplied()));
			}
		}
	}

	/**
	 * The catalog part the name keeps: that of a three-part name.
	 */
	protected String catalogOf(TableRef table) {
		return parts > 2 ? table.getCatalog() : null;
	}
}
