/*
 * Builds a result set with one row per stored procedure reported by the providers of the registry
 * entries, or only of the entry the schema filter names. Provider failures are logged and never
 * stop the listing. The rows go into a cursor with the query's column filters.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;
import rssbus.RSBItem;

final class ProcedureLister extends MetadataQuery {

	/**
	 * One builder is reused for every procedure; its name and parameters are reset just before
	 * each row is built.
	 */
	private final ParamListBuilder paramBuilder = new ParamListBuilder();
	
	public ProcedureLister(KeyMaterial command, HandlerRegistry catalogContext, ColumnFilter[] filters) throws Exception {
		super(command, catalogContext, filters);
		
	}

	@Override
	public ExecutionOptions execute() throws Exception {
		List<RSBItem> records = new ArrayList();
		List<RegistryEntry> entries = this.registry.entries;
		if (this.schemaFilter != null) {
			entries = new ArrayList();
			// An unknown schema leaves the list empty, so the result has no rows.
			RegistryEntry entry = this.registry.find(this.schemaFilter);
			if (entry != null) {
				entries.add(entry);
			}
		}

		for (RegistryEntry entry : entries) {
			ProcedureInfo[] procs = new ProcedureInfo[0];
			try {
				procs = entry.provider.getProcedures(null, null, null);
			} catch (Exception ex) {
				if (this.logger != null) {
					this.logger.log(0, this.logSource, StringUtils.describe(ex));
				}
			}
			for (ProcedureInfo proc : procs) {
				ProcedureColumn[] params = new ProcedureColumn[0];
				try {
					params = entry.provider.getProcedureColumns(null, null,
							proc.getName());
				} catch (Exception ex) {
					if (this.logger != null) {
						this.logger.log(0, this.logSource, StringUtils.describe(ex));
					}
				}
				paramBuilder.setProcedureName(proc.getName());
				paramBuilder.setParameters(params);
				records.add(buildRow(entry, proc, paramBuilder));
			}
		}

		return new RSBItemCursor(this.filters, records, ValueConverter.INSTANCE);
	}

	private RSBItem buildRow(RegistryEntry entry, ProcedureInfo proc, ParamListBuilder paramBuilder) throws RSBException {
		// Apart from db, name, specific_name, param_list and comment, every attribute is a fixed
		// value; created and modified both come from formatDate with the same pattern.
		RSBItem row = ItemFactory.create();
		row.setAttr("db", entry.name);
		row.setAttr("name", proc.getName());
		row.setAttr("type", "PROCEDURE");
		row.setAttr("specific_name", proc.getName());
		row.setAttr("language", "SQL");
		row.setAttr("sql_data_access", "READS_SQL_DATA");
		row.setAttr("is_deterministic", "NO");
		row.setAttr("security_type", "DEFINER");
		row.setAttr("param_list", paramBuilder.build());
		row.setAttr("body", "BEGIN \r\n END");
		row.setAttr("definer", "admin@localhost");
		row.setAttr("created", formatDate("yyyy-MM-dd HH:mm:ss"));
		row.setAttr("modified", formatDate("yyyy-MM-dd HH:mm:ss"));
		row.setAttr("returns", "");
		row.setAttr("body_utf8", "BEGIN \r\n END");
		row.setAttr("sql_mode", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
		row.setAttr("comment", proc.getDescription());
		row.setAttr("character_set_client", "utf8");
		row.setAttr("collation_connection", "utf8_general_ci");
		row.setAttr("database_collation", "utf8_general_ci");
		return row;
	}
}
