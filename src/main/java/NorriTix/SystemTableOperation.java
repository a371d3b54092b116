/*
 * Operation that reads a whole system table by schema and table name. exec builds a SELECT * on
 * that table, prepares it with sequence 1, executes it and passes the result to outputColumns.
 * outputColumns first emits one schema item per column and then one vector item per row.
 */
package NorriTix;

import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

final class SystemTableOperation implements RSBOperation {
	public static final String SCHEMA_PARAM = "schema";
	public static final String TABLE_PARAM = "table";
	
	@Override
	public String info() {
		return
		"<rsb:info title=\"DaemonSysOperation\" desc=\"Execute a system table query.\">\r\n" +
		"  <input name=\"" + SCHEMA_PARAM + "\"       desc=\"The schema name of system table.\" required=\"True\"/>\r\n" +
		"  <input name=\"" + TABLE_PARAM + "\"       desc=\"The name of system table.\" required=\"True\"/>\r\n" +
		"  <output name=\"*\"/>\r\n" +
		"</rsb:info>";
	}
	
	@Override
	public void exec(RSBContext context) throws RSBException {
		String schemaName = context.getInput(SCHEMA_PARAM);
		String tableName = context.getInput(TABLE_PARAM);
		// Expects a ConnectionProperties stored under "connection" in the context.
		ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
		DbConnection dbConn = connection.getConnection();
		SelectListSource selectlist = new SelectListSource(null);
		ColumnDefList columnDefList = new ColumnDefList<>();
		StarColumn column = new StarColumn();
		columnDefList.add(column);
		selectlist.setColumns(columnDefList);
		selectlist.setTable(new TableRef((String) null, schemaName, tableName));
		try {
			SequencedSource sh = null;
			ExecutionOptions rs = null;
			try {
				sh = dbConn.prepare(new SequencedItem(
					new QueryRequest(selectlist.toString(), selectlist, OperationType.SELECT), 1));
	
				rs = dbConn.execute(sh, null, 0);
	
				outputColumns(context, rs);
			} finally {
				if (rs != null) {
					rs.close();
				}
				if (sh != null) {
					sh.close();
				}
			}
		} catch (Exception e) {
			// Every failure, including those from closing, is rethrown as an RSBException carrying
			// a text description of the cause.
			throw new RSBException(null, StringUtils.describe(e), e);
		}
	}
	public static void outputColumns(RSBContext context,ExecutionOptions rs) throws Exception
	{
		
		HashMap<String, Integer> hshKeys = new HashMap<String, Integer>();
		

		ColumnInfo [] columns = rs.getColumns();
		for (int i = 0; i < columns.length; i++) {
			ColumnInfo column = columns[i];
			String name = column.getAlias();

			// The column name is the alias, or the remarks when the alias is empty.
			if (StringUtils.isNullOrEmpty(name)) {
				name = column.getRemarks();
			}
			context.setOutput("Ordinal", i + "");
			// Marks each of these items as schema rows, pushed before any data rows.
			context.setOutput("@isschema", "true");
			context.setOutput("IsKey", column.isSigned() == true ? "true" : "false");
			context.setOutput("NumericScale", column.getNullable() + "");
			context.setOutput("NumericPrecision", column.getNumPrecRadix() + "");
			context.setOutput("ColumnSize", column.getDecimalDigits() + "");
			context.setOutput("SystemDataType", SqlFormatter.typeName(column.getDataType()));
			context.setOutput("Description", column.getDefaultValue());
			context.setOutput("IsAutoIncrement", column.isUnsigned() == true ? "true" : "false");

			context.setOutput("BaseCatalogName", column.getCatalog());
			context.setOutput("BaseSchemaName", column.getSchema());
			context.setOutput("BaseTableName", column.getTableName());
			context.setOutput("TableName", column.getDescription());

			context.setOutput("BaseColumnName", column.getRemarks());
			context.setOutput("ColumnName", name);

			context.pushItem();
			
			// The key is lower-cased. For columns "Id" and "NAME" the map becomes
			// {"id":0,"name":1}, and a repeated name keeps the last index.
			hshKeys.put(name.toLowerCase(), i);
		}
		
		while (rs.next()) {
			// Each push starts a new output item.
			RSBItem item = context.getOutputItem();
			item.useVectorItem(true);
			Vector<String> values = new Vector<String>();
			for (int i = 0; i < columns.length; i++) {
				// Every value is fetched as VARCHAR and stored in column order, matching the
				// indexes in the map.
				values.add((String) rs.getValue(i, Types.VARCHAR));
			}
			
			// All rows share the same name-to-index map.
			item.setKeyIndex(hshKeys);
			item.setValues(values);
			context.pushItem();
		}
	}
}
