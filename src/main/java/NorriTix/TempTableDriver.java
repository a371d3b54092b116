/*
 * SQL driver that adjusts table renames, reads column metadata from sys_tablecolumns, and builds
 * temporary tables. getColumns builds a filtered query, and queryColumns runs it and closes the
 * reader. readColumns maps each row to a ColumnInfo. createTempTable reuses getColumns to copy a
 * native table's columns into a new temp table, optionally dropping an existing one first.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.List;

public class TempTableDriver extends SqlDriverBase
{
  public TempTableDriver(ConnectionProperties connection)
  {
    super(connection);
  }

  @Override
  public String translateStatement(BaseStatement statement)
    throws Exception
  {
    if ((statement instanceof InsertStatement))
    {
      InsertStatement iStmt = (InsertStatement)statement;
      // For a rename whose new name has no catalog or schema, the old table's catalog and schema
      // are reused. So renaming cat.sch.a to b targets cat.sch.b. Every other statement passes to
      // the base translation unchanged.
      if (iStmt.getOptions().getSource() == TableAlterType.RENAME_TABLE)
      {
        TableRef oldTR = iStmt.getTable();

        TableRef newTR = ((SubQuerySource)iStmt.getOptions()).getTable();
        if ((StringUtils.isBlank(newTR.getCatalog())) && (StringUtils.isBlank(newTR.getSchema())))
          iStmt.setSource(new SubQuerySource(new TableRef(oldTR.getCatalog(), oldTR.getSchema(), newTR.getTableName())));
      }
      return super.translateStatement(iStmt);
    }

    return super.translateStatement(statement);
  }

  @Override
  public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName)
    throws Exception
  {
    ensureOpen();
    log(StringUtils.formatPattern("Invoking getColumns({0}, {1}, {2})", new String[] { catalogName, schemaName, tableName }), 5);

    // Single quotes are doubled so the names stay inside the string literals.
    StringBuilder param = new StringBuilder();
    // Each non-blank name adds one condition. The first condition opens with WHERE and later ones
    // are joined with AND. Example: a blank catalog, schema dbo and table it's give " WHERE
    // SchemaName='dbo' AND TableName='it''s'".
    if (!StringUtils.isBlank(catalogName)) {
      param.append(" WHERE CatalogName='").append(catalogName.replace("'", "''")).append("'");
    }
    if (!StringUtils.isBlank(schemaName))
    {
      if (param.length() > 0)
        param.append(" AND ");
      else
        param.append(" WHERE ");
      param.append("SchemaName='").append(schemaName.replace("'", "''")).append("'");
    }

    if (!StringUtils.isBlank(tableName))
    {
      if (param.length() > 0)
        param.append(" AND ");
      else
        param.append(" WHERE ");
      param.append("TableName='").append(tableName.replace("'", "''")).append("'");
    }

    return queryColumns("SELECT * FROM sys_tablecolumns" + param.toString());
  }

  private ColumnInfo[] queryColumns(String sql)
    throws Exception
  {
    RecordReader psdr = null;
    try
    {
      // The reader is closed in the finally block even when reading or logging throws; a null
      // reader means executeQuery itself failed.
      psdr = executeQuery(sql, new ParameterList());
      ColumnInfo[] retCols = readColumns(psdr);
      log("Success getColumns. columnCount:" + retCols.length, 5);
      return retCols;
    }
    finally
    {
      if (psdr != null)
        psdr.close();
    }
  }

  private ColumnInfo[] readColumns(RecordReader psdr)
    throws Exception
  {
    List info = new ArrayList();
    if (info != null)
    {
      // Missing columns fall back to defaults: DataType -99, Ordinal -1, IsNullable true, and
      // empty strings or zero for the rest.
      while (psdr.next()) {
        String catalog = psdr.getString("CatalogName", "");
        String schema = psdr.getString("SchemaName", "");
        String tableName = psdr.getString("TableName", "");
        String colName = psdr.getString("ColumnName", "");

        int type = psdr.getInt("DataType", -99);
        int length = psdr.getInt("Length", 0);
        int scale = psdr.getInt("NumericScale", 0);

        boolean nullOk = psdr.getBoolean("IsNullable", true);
        String remark = psdr.getString("Description", "");
        int ordinal = psdr.getInt("Ordinal", -1);

        boolean isAutoIncrement = psdr.getBoolean("IsAutoIncrement", false);
        boolean isGeneratedColumn = psdr.getBoolean("IsGeneratedColumn", false);

        boolean isReadOnly = psdr.getBoolean("IsReadOnly", false);
        boolean isKey = psdr.getBoolean("IsKey", false);
        int precision = psdr.getInt("NumericPrecision", 0);

        boolean hidden = psdr.getBoolean("IsHidden", false);
        String dataTypeName = psdr.getString("InternalType", "");

        // Each ColumnInfo carries a property list holding the pair SystemDataType followed by the
        // InternalType value.
        List properties = new ArrayList();
        properties.add("SystemDataType");
        properties.add(dataTypeName);

        info.add(new ColumnInfo(ordinal, catalog, schema, tableName, colName, type, 0, length, precision, scale, isGeneratedColumn, true, hidden, nullOk, isReadOnly, isKey, isAutoIncrement, remark, null, properties));
      }

    }

    // Returns an empty array when the query yields no rows.
    return (ColumnInfo[])info.toArray(new ColumnInfo[info.size()]);
  }

  @Override
  public TableRef createTempTable(TableRef nativeTableRef, TableRef tmpTblRef, boolean clearExist)
    throws Exception
  {
    // Catalog, schema and table name are normalized before use, so the drop, the create and the
    // returned reference all share one form.
    TableRef tempTableRef = new TableRef(normalize(tmpTblRef.getCatalog()), normalize(tmpTblRef.getSchema()), normalize(tmpTblRef.getTableName()));

    // A failed drop is only logged at level 2, and creation is still attempted.
    if (clearExist)
    {
      String tmpName = tempTableRef.getFullName();
      String dropSql = StringUtils.formatPattern("DROP TABLE IF EXISTS {0}", tmpName);

      QueryRequest queryRequest = new QueryRequest(dropSql, null, null);
      try {
        execute(new SequencedItem(queryRequest, 1), null, 0);
      }
      catch (Exception e) {
        logFormat(2, "Unable to drop the temp table[{0}], error: {1}", new String[] { tmpName, StringUtils.describe(e) });
      }

    }

    try
    {
      // Both table names must be present, and the native table must report at least one column;
      // otherwise an exception is thrown.
      if ((nativeTableRef == null) || (StringUtils.isBlank(nativeTableRef.getTableName())) || (tempTableRef == null) || (StringUtils.isBlank(tempTableRef.getTableName()))) {
        throw new Exception("Lack of the original table name or temp table name.");
      }

      ColumnInfo[] originColumns = getColumns(nativeTableRef.getCatalog(), nativeTableRef.getSchema(), nativeTableRef.getTableName());
      if ((originColumns == null) || (originColumns.length < 1)) {
        throw new Exception("Lack of the column information.");
      }

      // Server major version 21 or higher passes LOCAL TEMP as the table kind; older versions pass
      // null.
      TableCacheUtil.createTable(this, tempTableRef, originColumns, getVersion().major >= 21 ? "LOCAL TEMP" : null, null);

      return tempTableRef;
    }
    catch (Exception e)
    {
      // Any failure in validation, column lookup or creation is rethrown as one exception naming
      // the temp table and the cause.
      throw ExceptionFactory.create(getContext(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] { tempTableRef == null ? "" : tempTableRef.getFullName(), StringUtils.describe(e) });
    }
  }
}
