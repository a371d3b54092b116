/*
 * Metadata query that produces one row per user and schema from a KeyValueStore, laid out as User,
 * Db and eleven Y/N privilege flags. Rows are built with one reused builder, collected into a
 * list, and returned as a cursor over the inherited filters.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

final class UserPrivilegesTable extends MetadataQuery {
	private final KeyValueStore privilegeSource;

	public UserPrivilegesTable(KeyMaterial storedQuery, KeyValueStore privilegeSource, ColumnFilter[] virtualFilters) {
		super(storedQuery, null, virtualFilters);
		this.privilegeSource = privilegeSource;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ExecutionOptions execute() throws Exception {
		List userPrivs = new ArrayList<>();
		RSBItemBuilder builder = new RSBItemBuilder();

		// Rows follow the order of listNames, and within a schema the order of getUsers.
		String[] schemas = privilegeSource.listNames();

		for (String schema : schemas) {
			TableEntry tabEntry = privilegeSource.findTable(schema);

			for (String user : tabEntry.getUsers()) {
				// Each row sets all thirteen keys. Each flag is "Y" when hasPrivilege is true for
				// that user and "N" otherwise.
				builder
						.put("User", user)
						.put("Db", schema)
						.put("Select_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Select_priv) ? "Y" : "N")
						.put("Insert_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Insert_priv) ? "Y" : "N")
						.put("Update_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Update_priv) ? "Y" : "N")
						.put("Delete_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Delete_priv) ? "Y" : "N")
						.put("Create_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Create_priv) ? "Y" : "N")
						.put("Drop_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Drop_priv) ? "Y" : "N")
						.put("Grant_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Grant_priv) ? "Y" : "N")
						.put("Show_db_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Show_db_priv) ? "Y" : "N")
						.put("Show_view_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Show_view_priv) ? "Y" : "N")
						.put("Alter_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Alter_priv) ? "Y" : "N")
						.put("Lock_tables_priv", tabEntry.hasPrivilege(user, MySqlPrivilege.Lock_tables_priv) ? "Y" : "N");
				userPrivs.add(builder.build());
			}
		}

		// filters is the inherited field; ValueConverter.INSTANCE is handed to the cursor along
		// with the rows.
		return new RSBItemCursor(filters, userPrivs, ValueConverter.INSTANCE);
	}

}
