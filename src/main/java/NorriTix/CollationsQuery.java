/*
 * Lists every collation in Collation.ALL as one row holding its name, character set, id, YES/NO
 * default and compiled flags, and sort length. Returns the rows through an RSBItemCursor that
 * applies the column filters given at construction.
 */
package NorriTix;

import java.util.ArrayList;

import rssbus.RSBItem;

final class CollationsQuery extends MetadataQuery {
	public CollationsQuery(final ColumnFilter[] filter) {
		super(null, null, filter);
	}

	@Override
	public ExecutionOptions execute() throws Exception {
		ArrayList rows = new ArrayList();

		for (int i = 0; i < Collation.ALL.length; ++i) {
			Collation collation = Collation.ALL[i];
			RSBItem info = ItemFactory.create();
			info.setAttr("COLLATION_NAME", collation.getName());
			info.setAttr("CHARACTER_SET_NAME", collation.getCharset());
			// Numbers are turned into strings by concatenation, because each attribute value is
			// text.
			info.setAttr("ID", collation.getId() + "");
			info.setAttr("IS_DEFAULT", collation.isDefault() ? "YES" : "NO");
			info.setAttr("IS_COMPILED", collation.isCompiled() ? "YES" : "NO");
			info.setAttr("SORTLEN", collation.getSortLength() + "");
			rows.add(info);
		}
		return new RSBItemCursor(filters, rows, ValueConverter.INSTANCE);
	}
}
