/*
 * Lists stored-procedure parameters as rows with attributes such as SPECIFIC_SCHEMA, SPECIFIC_NAME
 * and PARAMETER_MODE. execute() picks registry entries, which is every entry or only the one
 * matching the schema filter. For each entry it takes procedure names from the procedure filter or
 * from the entry's provider, then asks the provider for each procedure's columns. buildColumnItem
 * turns each column into an item. Provider failures are logged when a logger is set and are
 * treated as empty results, so one failing entry or procedure does not stop the rest.
 */
package NorriTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import rssbus.RSBException;
import rssbus.RSBItem;

final class ProcedureColumnsQuery extends MetadataQuery
{
	// ctor

	public ProcedureColumnsQuery(KeyMaterial keys, HandlerRegistry reg, ColumnFilter[] filters)
	{
		super(keys, reg, filters);
	}

	// BaseStatement

	@Override
	public ExecutionOptions execute() throws Exception
	{
		List rows = new ArrayList<RSBItem>();

		// query the database
		List<RegistryEntry> statements = registry.entries;

		// get the catalog
		if (schemaFilter != null)
		{
			// user catalog = user database name
			statements = new ArrayList<RegistryEntry>();
			// When the schema filter matches no entry, the list stays empty and execute returns a
			// cursor with no rows.
			RegistryEntry statement = registry.find(this.schemaFilter);
			if (statement != null)
				statements.add(statement);
		}

		// get the procedure parameters
		for (RegistryEntry entry : statements)
		{
			// get the procedure names
			List<String> procedureNames = new ArrayList<String>();
			if (this.procedureFilter != null)
			{
				// user-specified procedure name
				procedureNames.add(this.procedureFilter);
			}
			else
			{
				// Starts empty so that a failing getProcedures leaves nothing to iterate for this
				// entry.
				ProcedureInfo[] procedures = new ProcedureInfo[] {};
				try
				{
					procedures = entry.provider.getProcedures(null, null, null);
				}
				catch (Exception ex)
				{
					if (logger != null)
					{
						this.logger.log(0, logSource, StringUtils.describe(ex));
					}
				}

				for (ProcedureInfo table : procedures)
				{
					procedureNames.add(table.getName());
				}
			}

			// get the parameters for each procedure
			for (String procedureName : procedureNames)
			{
				// Same rule as for procedures: a failing lookup yields no rows for this procedure
				// name, and the loop moves on.
				ProcedureColumn[] columns = new ProcedureColumn[] {};
				try
				{
					columns = entry.provider.getProcedureColumns(null, null, procedureName);
				}
				catch (Exception ex)
				{
					if (logger != null)
					{
						logger.log(0, logSource, StringUtils.describe(ex));
					}
				}

				for (ProcedureColumn column : columns)
				{
					rows.add(this.buildColumnItem(entry, column));
				}
			}
		}

		// The collected rows are filtered and converted through the inherited filters and
		// ValueConverter.INSTANCE, not here.
		return new RSBItemCursor(this.filters, rows, ValueConverter.INSTANCE);
	}

	// private methods

	/*
	 * Builds a row describing one procedure parameter.
	 */
	private RSBItem buildColumnItem(RegistryEntry statement, ProcedureColumn column) throws RSBException
	{
		RSBItem result = ItemFactory.create();

		result.setAttr("SPECIFIC_CATALOG", "def");
		result.setAttr("SPECIFIC_SCHEMA", statement.name);
		result.setAttr("SPECIFIC_NAME", column.getProcedureName());
		result.setAttr("ORDINAL_POSITION", column.getOrdinal() + "");

		// Column types 1, 4 and 2 map to IN, OUT and INOUT. Any other value leaves PARAMETER_MODE
		// unset on the row.
		if (1 == column.getColumnType())
		{
			result.setAttr("PARAMETER_MODE", "IN");
		}
		else if (4 == column.getColumnType())
		{
			result.setAttr("PARAMETER_MODE", "OUT");
		}
		else if (2 == column.getColumnType())
		{
			result.setAttr("PARAMETER_MODE", "INOUT");
		}
		
		result.setAttr("PARAMETER_NAME", column.getName());
		result.setAttr("DATA_TYPE", column.getDataTypeName());

		int dataType = column.getDataType();
		if (dataType == Types.VARCHAR)
		{
			result.setAttr("CHARACTER_MAXIMUM_LENGTH", column.getLength() + "");
			// Octet length is three bytes per character, so a VARCHAR of length 50 reports 150,
			// matching the utf8 character set written next.
			result.setAttr("CHARACTER_OCTET_LENGTH", (column.getLength() * 3) + "");
			result.setAttr("CHARACTER_SET_NAME", "utf8");
			result.setAttr("COLLATION_NAME", "utf8");
		}
		else
		{
			// Every type other than VARCHAR, including other character types, gets precision and
			// scale instead of length attributes.
			result.setAttr("NUMERIC_PRECISION", column.getPrecision() + "");
			result.setAttr("NUMERIC_SCALE", column.getScale() + "");
		}

		// map to a MySQL data type/DTD_IDENTIFIER
		String mysqlType = DataTypeMapper.toMySqlType(column.getDataType(), column.getLength(), true);
		result.setAttr("DTD_IDENTIFIER", mysqlType);
		result.setAttr("ROUTINE_TYPE", "PROCEDURE");

		return result;
	}

}
