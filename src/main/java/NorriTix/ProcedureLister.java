package NorriTix;

import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;
import rssbus.RSBItem;

final class ProcedureLister extends CatalogStatement {

	private final ParamListBuilder paramBuilder = new ParamListBuilder();
	
	public ProcedureLister(RestCommand command, CatalogContext catalogContext, ColumnFilter[] filters) throws Exception {
		super(command, catalogContext, filters);
		
	}

	@Override
	public ResultSet2 execute() throws Exception {
		List<RSBItem> records = new ArrayList();
		List<RegistryEntry> entries = this.registry.entries;
		if (this.catalogName != null) {
			entries = new ArrayList();
			RegistryEntry entry = this.registry.find(this.catalogName);
			if (entry != null) {
				entries.add(entry);
			}
		}

		for (RegistryEntry entry : entries) {
			ProcedureMeta[] procs = new ProcedureMeta[0];
			try {
				procs = entry.provider.getProcedures(null, null);
			} catch (Exception ex) {
				if (this.listener != null) {
					this.listener.onError(0, this.source, StringUtil.describe(ex));
				}
			}
			for (ProcedureMeta proc : procs) {
				ParameterDescriptor[] params = new ParameterDescriptor[0];
				try {
					params = entry.provider.getProcedureParameters(null, null,
							proc.getName());
				} catch (Exception ex) {
					if (this.listener != null) {
						this.listener.onError(0, this.source, StringUtil.describe(ex));
					}
				}
				paramBuilder.setProcedureName(proc.getName());
				paramBuilder.setParameters(params);
				records.add(buildRow(entry, proc, paramBuilder));
			}
		}

		return new MetadataResultSet(command, records, this.filters);
	}

	private RSBItem buildRow(RegistryEntry entry, ProcedureMeta proc, ParamListBuilder paramBuilder) throws RSBException {
		RSBItem row = ItemFactory.newItem();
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
		row.setAttr("created", context.formatDate("yyyy-MM-dd HH:mm:ss"));
		row.setAttr("modified", context.formatDate("yyyy-MM-dd HH:mm:ss"));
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
