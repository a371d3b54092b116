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
    return "<rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table.\">\r\n  <input name=\"TableName\"       desc=\"The name of the table.\" required=\"True\"/>\r\n  <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate.\" required=\"True\"/>\r\n  <input name=\"SimplifyNames\"   desc=\"Whether to output simple names for columns or not. Default is to simplify.\">\r\n  <input name=\"GetOp\"           desc=\"The name of the op used for executing a get.\"/>\r\n  <input name=\"PostOp\"          desc=\"The name of the op used for executing an insert.\"/>\r\n  <input name=\"MergeOp\"         desc=\"The name of the op used for executing an update.\"/>\r\n  <input name=\"DeleteOp\"        desc=\"The name of the op used for executing a delete.\"/>\r\n  <input name=\"GetDeletedOp\"    desc=\"The name of the op used for executing a getdeleted.\"/>\r\n  <output name=\"Result\"      desc=\"Returns Success or Failure.\"/>\r\n</rsb:info>";
  }

  @Override
  public void exec(RSBContext paramRSBContext) throws RSBException {
    ((ConnectionProperties)paramRSBContext.getObject("connection")).setOperation("createschema","CreateSchema");
    StringUtils.writeFile(createSchemaModel(paramRSBContext), paramRSBContext.getInput("FileName"), false);
    paramRSBContext.setOutput("result", "success");
    paramRSBContext.pushItem();
  }
  private String createSchemaModel(RSBContext paramRSBContext) throws RSBException {
    ConnectionProperties localConnectionSettings2 = (ConnectionProperties)paramRSBContext.getObject("connection");
    String str1 = StringUtils.defaultIfEmpty(paramRSBContext.getInput("CatalogName"), null);
    String str2 = StringUtils.defaultIfEmpty(paramRSBContext.getInput("SchemaName"), null);
    String str3 = paramRSBContext.getInput("TableName");
    try {
      localConnectionSettings2.setObject("_ignore_generateschemafiles", "true");
    }
    catch (Exception localException1)
    {
    }
    ItemKey localItemKey = withFileName(AppAttributeUtil.resolveTable(localConnectionSettings2, str1, str2, str3, true, false), paramRSBContext.getInput("FileName"));

    ColumnInfo[] arrayOfColumnInfo = AppAttributeUtil.getColumns(localConnectionSettings2, null, str2, str3);
    try
    {
      localConnectionSettings2.setObject("_ignore_generateschemafiles", "false");
    }
    catch (Exception localException2)
    {
    }
    RSBItem localRSBItem = paramRSBContext.createItem();
    for (String str4 : paramRSBContext.getInputItem().listAttrs("rsdattr:*")) {
      localRSBItem.setAttr(str4.substring("rsdattr:".length()), paramRSBContext.getInput(str4));
    }

    boolean bool = StringUtils.toBoolean(paramRSBContext.getInput("SimplifyNames"), true);
    if (bool) bool = StringUtils.toBoolean(localConnectionSettings2.get("UseSimpleNames"), true);
    return AppAttributeUtil.buildSchema(localItemKey, arrayOfColumnInfo, localRSBItem, paramRSBContext.getInput("GetOp"), paramRSBContext.getInput("PostOp"), paramRSBContext.getInput("MergeOp"), paramRSBContext.getInput("DeleteOp"), paramRSBContext.getInput("GetDeletedOp"), bool);
  }

  public ItemKey withFileName(ItemKey paramItemKey, String paramString) {
    if (StringUtils.isNullOrEmpty(paramString)) return paramItemKey;
    try {
      String str1 = StringUtils.getBaseName(paramString);
      return ItemKey.copyWith(paramItemKey, paramItemKey.getSiteUrl(), paramItemKey.getLibraryName(), str1, paramItemKey.getItemName(), paramItemKey.getItemId(), paramItemKey.getContentType(), paramItemKey.isRecursive()); } catch (Exception localException) {
    }
    return paramItemKey;
  }
}
