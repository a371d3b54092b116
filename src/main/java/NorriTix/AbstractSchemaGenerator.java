/*
 * Writes schema script files for tables and views by running a schema-creation script, either for
 * one table when it is used or for every table and view at start, as chosen by the
 * GenerateSchemaFiles connection setting. Both entry points turn back a nested call on the same
 * instance through the generating flag. They also hold a global lock while writing, so only one
 * file is generated at a time, and they release that lock in finally. Transaction and read-only
 * members do nothing, and catalog, table, procedure and statement access is left to subclasses.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;

public abstract class AbstractSchemaGenerator implements DbConnection
{
  /**
   * Base name of the script that writes one schema file; runSchemaScript receives it with ".rsb"
   * appended.
   */
  private static final String CREATE_SCHEMA_NAME = "CreateSchema";

  /**
   * Set while a generation pass runs on this instance, so that a second call made during the pass
   * returns at once instead of starting another pass.
   */
  private boolean generating = false;

  /**
   * Created on the first call to generateSchemaFile and reused for every later file.
   */
  private MetadataHelper metadataHelper;
  private ConnectionProperties connection;

  /**
   * A null props leaves connection unset, because instanceof is false for null.
   */
  public AbstractSchemaGenerator(ConnectionProperties props)
  {
    if (props instanceof ConnectionProperties)
      connection = props;
  }

  public void setConnection(ConnectionProperties props)
  {
    if (props instanceof ConnectionProperties)
      connection = props;
  }

  @Override
  public ColumnInfo[] generateSchemaOnUse(String siteUrl, String library, String folderPath)
    throws Exception
  {
    // A pass already running on this instance yields an empty result and writes nothing.
    if (generating)
      return new ColumnInfo[0];

    boolean locked = false;
    try
    {
      generating = true;

      // Only the value OnUse, in any letter case, triggers generation here, and a true
      // _ignore_generateschemafiles flag suppresses it.
      String generateSchemas = connection.get("GenerateSchemaFiles");
      boolean ignore = connection.getBoolean("_ignore_generateschemafiles", false);
      if (StringUtils.equalsIgnoreCase("OnUse", generateSchemas) && !ignore)
      {
        // Lock the global data so that only one schema file is generated at any one time.
        GlobalState.schemaLock.lock();
        // Recorded so that the finally block releases the lock only if this call acquired it.
        locked = true;

        // A table reached through use has no known type, so UNKNOWN is passed to the script as
        // TableType.
        String tableType = "UNKNOWN";
        generateSchemaFile(siteUrl, library, folderPath, tableType);
      }
    }
    finally
    {
      if (locked)
        GlobalState.schemaLock.unlock();
      // Cleared on every exit, including exceptions, so later calls on this instance are not
      // turned away.
      generating = false;
    }

    // The result is always empty; the effect of this method is the schema file it writes.
    return new ColumnInfo[0];
  }

  @Override
  public ProcedureColumn[] getProcedureColumns(String siteUrl, String library, String procName)
    throws Exception
  {
    return null;
  }

  @Override
  public ProcedureColumnInfo[] getIndexInfo(String siteUrl, String library, String folderPath, int type)
    throws Exception
  {
    return null;
  }

  @Override
  public PrivilegeInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception
  {
    return new PrivilegeInfo[0];
  }

  @Override
  public void generateSchemaOnStart() throws Exception
  {
    if (generating)
      return;

    boolean locked = false;
    try
    {
      generating = true;

      String generateSchemas = connection.get("GenerateSchemaFiles");
      // Here the ignore flag is read as text and parsed with a default of false, while
      // generateSchemaOnUse reads it through getBoolean.
      boolean ignore = StringUtils.toBoolean(connection.get("_ignore_generateschemafiles"), 
        false);
      if (StringUtils.equalsIgnoreCase("OnStart", generateSchemas) && !ignore)
      {
        // Lock the global data so that only one schema file is generated at any one time.
        GlobalState.schemaLock.lock();
        locked = true;

        // When the connection reports that it supports multiple schemas, every schema of the
        // catalog is processed; otherwise only the configured schema is.
        if (StringUtils.toBoolean(String.valueOf(connection.getOption(MetadataOption.SupportsMultipleSchemas)), false))
        {
          NamedValues[] sites = getSchemas(connection.getCatalog());
          for (NamedValues siteHome : sites)
            generateSchemasForTables(connection.getCatalog(), siteHome.getName());
        }
        else
          generateSchemasForTables(connection.getCatalog(), connection.getSchema());
      }
    }
    finally
    {
      if (locked)
        GlobalState.schemaLock.unlock();
      generating = false;
    }
  }

  @Override
  public boolean isReadOnly() throws Exception
  {
    return false;
  }

  @Override
  public void setReadOnly(boolean readOnly)
    throws Exception
  {
  }

  @Override
  public void commit()
    throws Exception
  {
  }

  @Override
  public void rollback()
    throws Exception
  {
  }

  @Override
  public void beginTransaction()
    throws Exception
  {
  }

  @Override
  public int getTransactionIsolation()
    throws Exception
  {
    return 0;
  }

  @Override
  public void setTransactionIsolation(int level)
    throws Exception
  {
  }

  @Override
  public void clearWarnings()
    throws Exception
  {
  }

  @Override
  public void closeStatement(StatementHandle stmt)
    throws Exception
  {
  }

  @Override
  public abstract NamedValues[] getCatalogs()
    throws Exception;

  @Override
  public abstract NamedValues[] getSchemas(String catalog)
    throws Exception;

  @Override
  public abstract ItemKey[] getTables(String catalog, String schema, String tableName, String[] types)
    throws Exception;

  @Override
  public abstract ProcedureInfo[] getProcedures(String catalog, String schema, String procedureName)
    throws Exception;

  @Override
  public abstract ProcedureColumn[] getProcedureParameters(String catalog, String schema, String procedureName)
    throws Exception;

  @Override
  public abstract StatementHandle prepareStatement(SequencedItem statement)
    throws Exception;

  @Override
  public abstract java.sql.ResultSetMetaData getResultMetadata(StatementHandle stmt)
    throws Exception;

  @Override
  public abstract ExecutionOptions executeStatement(StatementHandle stmt, ParameterList params, int options)
    throws Exception;

  @Override
  public abstract void close()
    throws Exception;

  @Override
  public abstract void open()
    throws Exception;

  @Override
  public abstract DbConnection getBaseConnection()
    throws Exception;

  private void generateSchemaFile(String siteUrl, String library, String folderPath, String tableType)
    throws RSBException
  {
    // Lazily built, because the helper needs both the connection and this generator.
    if (metadataHelper == null)
      metadataHelper = new MetadataHelper(connection, this);

    // For example, folderPath Orders gives Orders.rsd, which is placed under the connection
    // location.
    String schemaFileName = folderPath + "." + "rsd";
    // Check if schema exists or not?
    try
    {
      // A failure in this lookup is logged and generation continues, so a failed check never
      // blocks writing the file.
      ScriptInfoSource source = ScriptInfoLocator.findSource(connection.getLocation(), metadataHelper.getScriptProvider(), folderPath);

      // A table already described by script info has a schema, so no file is written for it.
      if (source == ScriptInfoSource.FROM_SCRIPTINFO)
        return; // Schema already exists with scriptinfo
    }
    catch (Exception ex)
    {
      connection.log(StringUtils.describe(ex), 0, "META", "Cache ");
    }

    // FileName is the full target path. Each name parameter is added only when it is non-null,
    // because Hashtable rejects null values.
    Hashtable parameters = new Hashtable();
    parameters.put("FileName", StringUtils.combinePath(connection.getLocation(), schemaFileName));

    if (siteUrl != null)
      parameters.put("CatalogName", siteUrl);
    if (library != null)
      parameters.put("SchemaName", library);
    if (folderPath != null)
      parameters.put("TableName", folderPath);
    if (tableType != null)
      parameters.put("TableType", tableType);

    try
    {
      // Script failures are logged, not thrown, so one failing table does not stop a bulk pass.
      runSchemaScript(CREATE_SCHEMA_NAME + ".rsb", parameters);
    }
    catch (Exception ex)
    {
      connection.log(StringUtils.describe(ex), 0, "META", "Cache ");
    }
  }

  private void generateSchemasForTables(String siteUrl, String library)
    throws RSBException
  {
    ItemKey[] listKeys = null;
    ItemKey[] viewKeys = null;
    try
    {
      // Tables and views are listed separately. A failure in either listing is logged and leaves
      // its array null, and that kind is then skipped.
      listKeys = getTables(siteUrl, library, null, new String[] { "TABLE" });
    }
    catch (Exception ex)
    {
      connection.log(StringUtils.describe(ex), 0, "META", "Cache ");
    }

    try
    {
      viewKeys = getTables(siteUrl, library, null, new String[] { "VIEW" });
    }
    catch (Exception ex)
    {
      connection.log(StringUtils.describe(ex), 0, "META", "Cache ");
    }

    if (listKeys != null)
    {
      for (int i = 0; i < listKeys.length; i++)
      {
        ItemKey listKey = listKeys[i];

        // Only keys whose item name is TABLE, in any letter case, get a file, and they are written
        // with TableType TABLE.
        if (StringUtils.equalsIgnoreCase("TABLE", listKey.getItemName()))
          generateSchemaFile(listKey.getSiteUrl(), listKey.getLibraryName(), listKey.getFolderPath(), "TABLE");
      }
    }

    if (viewKeys != null)
    {
      for (int i = 0; i < viewKeys.length; i++)
      {
        ItemKey viewKey = viewKeys[i];

        if (StringUtils.equalsIgnoreCase("VIEW", viewKey.getItemName()))
          generateSchemaFile(viewKey.getSiteUrl(), viewKey.getLibraryName(), viewKey.getFolderPath(), "VIEW");
      }
    }
  }

  /**
   * Runs the named script in metadata-only mode and returns the items it produced, which are
   * gathered by the ItemCollector handed to createContext. If the script provider cannot resolve
   * the element name, the method logs the error and returns an empty list.
   */
  private List<RSBItem> runSchemaScript(String rsbFileName, Hashtable parameters) throws Exception {
    CallRequest request = new CallRequest(null, null, null, 0,
      rsbFileName, 1, OperationType.CALL_OPERATION, parameters);
    ItemCollector collector;
    RSBContext context = metadataHelper.createContext(request, collector = new ItemCollector());
    try {
      String localizedName = StringUtils.getDataPath(connection.getLocation(), false);
      String elementName = StringUtils.getFileName(rsbFileName);

      String catalogName = StringUtils.getBaseName(rsbFileName);
      String objectName = metadataHelper.getScriptProvider().resolveScript(elementName);

      if (StringUtils.isNullOrEmpty(objectName))
      {
        // Builds the name shown in the log, with the connection schema as a prefix when one is
        // set; schema S and name N give S.N.
        String defaultName = catalogName;
        String prefix = connection.getSchema();
        if ((prefix != null) && (prefix.length() > 0))
          defaultName = prefix + "." + defaultName;

        this.connection.log(
          LocalizedMessages.format("Invalid object name '{0}'", new Object[] { defaultName }), 2, "META", "Cache ");
        return new ArrayList();
      }

      // metadataOnly and the connection options must be set on the context before apply, so that
      // the filter runs the script under this connection's settings.
      ConnectionContext ctx = ((SessionContextWrapper)context).getConnection();
      ObjectFilter objectFilter = new ObjectFilter(null);
      ctx.settings.metadataOnly = true;
      ctx.settings.options = connection.getOptions();
      objectFilter.configure(localizedName, catalogName, objectName, null, null);
      objectFilter.apply(ctx);
    } catch (RSBException ex) {
      throw ex;
    }
    // Holds whatever items the script pushed while apply was running.
    return collector.getItems();
  }
}
