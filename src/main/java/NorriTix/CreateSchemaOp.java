/*
 * Generates a schema file for one table. exec records the current operation on the shared
 * connection and has createSchemaModel resolve the table and its columns through AppAttributeUtil.
 * createSchemaModel also gathers extra attributes and op names from the inputs, and buildSchema
 * turns all of this into text that is written to the FileName path. Success is reported by setting
 * result and pushing a single output item; any RSBException from resolving, building or writing
 * propagates instead.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class CreateSchemaOp implements RSBOperation
{
  public static final String CATALOG_NAME = "CatalogName";
  public static final String SCHEMA_NAME = "SchemaName";
  public static final String TABLE_NAME = "TableName";
  public static final String FILE_NAME = "FileName";
  public static final String SIMPLIFY_NAMES = "SimplifyNames";

  public static final String GET_OP = "GetOp";
  public static final String POST_OP = "PostOp";
  public static final String MERGE_OP = "MergeOp";
  public static final String DELETE_OP = "DeleteOp";
  public static final String GET_DELETED_OP = "GetDeletedOp";

  public static final String ATTR_PREFIX = "rsdattr:";

  public static final String USE_SIMPLE_NAMES = "UseSimpleNames";
  public static final String DEFAULT_LIMIT = "20";

  @Override
  public String info()
  {
    // Metadata for the operation's inputs and its single Result output. TableName and FileName are
    // marked required, while CatalogName, SchemaName and rsdattr: inputs are read by
    // createSchemaModel without being declared here.
    return "<rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table.\">\r\n  <input name=\"TableName\"       desc=\"The name of the table.\" required=\"True\"/>\r\n  <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate.\" required=\"True\"/>\r\n  <input name=\"SimplifyNames\"   desc=\"Whether to output simple names for columns or not. Default is to simplify.\"/>\r\n  <input name=\"GetOp\"           desc=\"The name of the op used for executing a get.\"/>\r\n  <input name=\"PostOp\"          desc=\"The name of the op used for executing an insert.\"/>\r\n  <input name=\"MergeOp\"         desc=\"The name of the op used for executing an update.\"/>\r\n  <input name=\"DeleteOp\"        desc=\"The name of the op used for executing a delete.\"/>\r\n  <input name=\"GetDeletedOp\"    desc=\"The name of the op used for executing a getdeleted.\"/>\r\n  <output name=\"Result\"      desc=\"Returns Success or Failure.\"/>\r\n</rsb:info>";
  }

  @Override
  public void exec(RSBContext context) throws RSBException {
    ((ConnectionProperties)context.getObject("connection")).setOperation("createschema","CreateSchema");
    StringUtils.writeFile(createSchemaModel(context), context.getInput("FileName"), false);
    context.setOutput("result", "success");
    context.pushItem();
  }
  private String createSchemaModel(RSBContext context) throws RSBException {
    ConnectionProperties connection = (ConnectionProperties)context.getObject("connection");
    // Empty catalog and schema inputs become null, so blank values are passed on as absent rather
    // than as empty names.
    String catalog = StringUtils.defaultIfEmpty(context.getInput("CatalogName"), null);
    String schema = StringUtils.defaultIfEmpty(context.getInput("SchemaName"), null);
    String table = context.getInput("TableName");
    try {
      // The _ignore_generateschemafiles flag is set to true only around table resolution and
      // column lookup, and is reset to false afterwards. A failure to set it is swallowed, so it
      // never stops schema creation.
      connection.setObject("_ignore_generateschemafiles", "true");
    }
    catch (Exception ignored)
    {
    }
    // The resolved key is rebuilt by withFileName from the FileName input before it is handed to
    // buildSchema.
    ItemKey tableKey = withFileName(AppAttributeUtil.resolveTable(connection, catalog, schema, table, true, false), context.getInput("FileName"));

    ColumnInfo[] columns = AppAttributeUtil.getColumns(connection, null, schema, table);
    try
    {
      connection.setObject("_ignore_generateschemafiles", "false");
    }
    catch (Exception ignored)
    {
    }
    RSBItem attributes = context.createItem();
    // Every input named rsdattr:<x> is copied to the attributes item as <x>, so
    // rsdattr:description becomes description with the same value.
    for (String inputName : context.getInputItem().listAttrs("rsdattr:*")) {
      attributes.setAttr(inputName.substring("rsdattr:".length()), context.getInput(inputName));
    }

    // Names are simplified only when both the SimplifyNames input and the connection's
    // UseSimpleNames property are true, each defaulting to true when unset. SimplifyNames=false
    // skips the connection check entirely.
    boolean simplifyNames = StringUtils.toBoolean(context.getInput("SimplifyNames"), true);
    if (simplifyNames) simplifyNames = StringUtils.toBoolean(connection.get("UseSimpleNames"), true);
    return AppAttributeUtil.buildSchema(tableKey, columns, attributes, context.getInput("GetOp"), context.getInput("PostOp"), context.getInput("MergeOp"), context.getInput("DeleteOp"), context.getInput("GetDeletedOp"), simplifyNames);
  }

  public ItemKey withFileName(ItemKey key, String fileName) {
    // A null or empty file name leaves the key unchanged. Otherwise a copy is made in which the
    // third name argument of copyWith is replaced by StringUtils.getBaseName of the file name, and
    // every other field is kept. Any exception while building the copy falls back to the original
    // key.
    if (StringUtils.isNullOrEmpty(fileName)) return key;
    try {
      String baseName = StringUtils.getBaseName(fileName);
      return ItemKey.copyWith(key, key.getSiteUrl(), key.getLibraryName(), baseName, key.getItemName(), key.getItemId(), key.getContentType(), key.isRecursive()); } catch (Exception ignored) {
    }
    return key;
  }
}
