/*
 * Generates an .rsd schema script for an XML source and writes it to a file. exec initializes from
 * the context, then chooses generateLegacySchema or generateSchema based on the
 * BackwardsCompatibilityMode attribute. Both paths check parameters, resolve the output file, and
 * run XmlGetOperation with this object as the callback; each item it fires arrives in fireItem,
 * which records a SchemaColumn and widens the running maximum widths in columnWidths. The
 * collected columns are written as padded attr lines, followed by fixed GET, POST, MERGE and
 * DELETE blocks, and the text passes through StringUtils.formatScript before being written.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Vector;

public class XmlSchemaGenerator extends BaseOperation2 implements rssbus.RSBCallback, rssbus.RSBOperation {
  private static final String TABLE_NAME_KEY  = "TableName";

  private static final String FILE_NAME_KEY      = "FileName";
  private static final String FILE_LOCATION_KEY  = "FileLocation";
  private static final String METHOD_KEY         = "Method";
  private static final String CONTENT_TYPE_KEY   = "ContentType";
  private static final String DATA_KEY           = "Data";

  /**
   * Filled only by fireItem during the XmlGetOperation call. Nothing in this class clears it or
   * columnWidths, so both carry over if the same instance runs exec again.
   */
  private Vector<SchemaColumn> columns = new Vector<SchemaColumn>();
  /**
   * Holds the longest value seen for each attribute across all columns; every attr line is padded
   * to these widths so the attributes line up in the output.
   */
  private ColumnWidths columnWidths = new ColumnWidths();

  public XmlSchemaGenerator() {
  }

  /**
   * Written into every generated api:call op attribute, so each script block in the schema calls
   * this operation name.
   */
  protected String operationName = "xmlproviderGet";

  @Override
  public void exec(rssbus.RSBContext context) throws rssbus.RSBException {
    // init runs before anything below reads the item or connection fields.
    init(context);
    connection.setOperation("createschema", "CreateSchema");

  // The second argument, false, is the default, so without the attribute the newer generator runs.
  if (StringUtils.toBoolean(item.getAttr("BackwardsCompatibilityMode"), false)) {
    generateLegacySchema(context);
  } else {
    generateSchema(context);
  }

  }

  /**
   * Older output format. It requires XPath, writes the URI as uri and the XPath as RepeatElement,
   * keeps raw column names, and writes no key or references attributes.
   */
  public void generateLegacySchema(rssbus.RSBContext context) throws rssbus.RSBException  {
    validateParameters(item);

    // An empty Method falls back to GET; the value is upper-cased before it goes into the GET
    // block's method attribute.
    String method        = StringUtils.defaultIfEmpty(item.getAttr(METHOD_KEY), "GET").toUpperCase();
    String data          = item.getAttr(DATA_KEY);
    String contentType   = item.getAttr(CONTENT_TYPE_KEY);



    String tableName   = item.getAttr(TABLE_NAME_KEY);
    // Resolved before the operation runs, so a missing file location fails before any XML is read.
    String fileName    = resolveSchemaFileName(tableName); 

    // XmlGetOperation receives this same item, so the table name reaches it as the table
    // attribute.
    item.setAttr("table", tableName);

    // Rows fired back by the operation reach fireItem; columns is checked right after this call
    // returns.
    context.call(new XmlGetOperation(), item, this);

    // An empty column list aborts here, before any file is written.
    if (columns.size() == 0) {
      throw new rssbus.RSBException("XMLCreateSchema", "No columns were able to be identified when generating the schema.  Please ensure the URI maps to a valid XML document and that the XPath is correct.");
    }

    StringBuilder schema = new StringBuilder();

    String description = "Generated schema file.";

    // The xmlns:other namespace declared on api:info below is the one the other:xPath and
    // other:valueFormat attributes use.
    schema.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n\n");

    schema.append("  <!-- See Column Definitions to specify column behavior and use XPaths to extract column values from XML. -->\n");
    schema.append("  <api:info title=\"").append(tableName).append("\" desc=\"").append(description).append("\" xmlns:other=\"http://apiscript.com/ns?v1\">\n");

    schema.append("    <!-- You can modify the name, type, and column size here.   -->\n");
    // Writes one attr line per column, in the order fireItem received them.
    for (int i = 0; i < columns.size(); i++) {
      SchemaColumn column = columns.get(i);

      StringBuilder attr = new StringBuilder();

      // Padding example: with columnWidths.name at 8, name="id" gets 6 trailing spaces, so every
      // line reaches the same width before xs:type.
      attr.append("    <attr ").append(this.formatAttribute("name", column.name, this.columnWidths.name));
      attr.append(" ").append(this.formatAttribute("xs:type", column.dataType, this.columnWidths.dataType));

      // Both branches emit 16 characters (readonly="true" plus a space, or readonly="false"),
      // which keeps the later attributes aligned.
      if (column.readOnly)
        attr.append(" readonly=\"true\" ");
      else {
        attr.append(" readonly=\"false\"");
      }
      if (!StringUtils.isNullOrEmpty(column.xPath))
        attr.append(" ").append(this.formatAttribute("other:xPath", column.xPath, this.columnWidths.xPath));
      else {
        // 14 is the length of other:xPath="". A row without an XPath therefore gets as many spaces
        // as a filled attribute padded to the widest XPath: with width 10, both take 24
        // characters.
        attr.append(" ").append(this.formatAttribute("", "", 14 + this.columnWidths.xPath));
      }
      if (!StringUtils.isNullOrEmpty(column.valueFormat))
        attr.append(" ").append(this.formatAttribute("other:valueFormat", column.valueFormat, this.columnWidths.valueFormat));
      else {
        // 20 is the length of other:valueFormat="". When no column has a valueFormat the width is
        // 0, so only the separating space is added.
        attr.append(" ").append(this.formatAttribute("", "", this.columnWidths.valueFormat > 0 ? 20 + this.columnWidths.valueFormat : 0));
      }
      attr.append(" />\n");
      schema.append(attr.toString());
    }
    schema.append("  </api:info>\n\n");

    // URI may list several sources; normalizeUris rewrites each one and joins them with commas.
    schema.append("  <api:set attr=\"uri\" value=\"").append(normalizeUris(item.getAttr("URI"))).append("\" />\n\n");

    schema.append("  <!-- Column XPaths are relative to a RepeatElement that splits the XML into rows. -->\n");
    // In this format the XPath is written as RepeatElement; generateSchema writes it as XPath
    // instead.
    schema.append("  <api:set attr=\"RepeatElement\" value=\"").append(item.getAttr("XPath")).append("\" />\n\n");

    schema.append("  <!-- The GET method corresponds to SELECT. Here you can override the default processing of the SELECT statement. The results of processing are pushed to the schema's output. " +
                  "See SELECT Execution for more information. -->\n");
    schema.append("  <api:script method=\"GET\">\n");
    schema.append("    <api:set attr=\"method\" value=\"").append(method).append("\"/>\n");
    // The content type is written only when there is request data; with no data, neither line
    // appears.
    if (!StringUtils.isNullOrEmpty(data)) {
      if (!StringUtils.isNullOrEmpty(contentType)) {
        schema.append("    <api:set attr=\"contenttype\" value=\"").append(contentType).append("\"/>\n");
      }
      schema.append("    <api:setc attr=\"data\">").append(data).append("</api:setc>\n");
    }
    schema.append("    <api:call op=\"").append(operationName).append("\">\n");
    schema.append("      <api:push/>\n");
    schema.append("    </api:call>\n");
    schema.append("  </api:script>\n\n");

    schema.append("  <!-- To add support for INSERTS please see the INSERT Execution page within the help for further information and examples. -->\n");
    // The POST, MERGE and DELETE blocks are always written, and each call body contains an
    // api:throw with code 500 and a not-supported message.
    schema.append("  <api:script method=\"POST\">\n");
    schema.append("    <api:set attr=\"method\" value=\"POST\"/>\n");
    schema.append("    <api:call op=\"").append(operationName).append("\">\n");
    schema.append("      <api:throw code=\"500\" desc=\"Inserts are not currently supported.\"/>\n");
    schema.append("      <api:push/>\n");
    schema.append("    </api:call>\n");
    schema.append("  </api:script>\n\n");

    schema.append("  <!-- To add support for UPDATES please see the UPDATE Execution page within the help for further information and examples. -->\n");
    schema.append("  <api:script method=\"MERGE\">\n");
    // The MERGE block sets the method to PUT.
    schema.append("    <api:set attr=\"method\" value=\"PUT\"/>\n");
    schema.append("    <api:call op=\"").append(operationName).append("\">\n");
    schema.append("      <api:throw code=\"500\" desc=\"Updates are not currently supported.\"/>\n");
    schema.append("      <api:push/>\n");
    schema.append("    </api:call>\n");
    schema.append("  </api:script>\n\n");

    schema.append("  <!-- To add support for DELETES please see the DELETE Execution page within the help for further information and examples. -->\n");
    schema.append("  <api:script method=\"DELETE\">\n");
    schema.append("    <api:set attr=\"method\" value=\"DELETE\"/>\n");
    schema.append("    <api:call op=\"").append(operationName).append("\">\n");
    schema.append("      <api:throw code=\"500\" desc=\"Deletes are not currently supported.\"/>\n");
    schema.append("      <api:push/>\n");
    schema.append("    </api:call>\n");
    schema.append("  </api:script>\n\n");


    schema.append("</api:script>");

    // Only the base name is sanitized: the text before its last occurrence, such as the directory,
    // and the extension are reattached around it. Any exception leaves fileName unchanged.
    try {
      String x = StringUtils.getBaseName(fileName);
      String y = fileName.substring(0, fileName.lastIndexOf(x));
      fileName = y + StringUtils.sanitizeName(x, false, true) + StringUtils.getExtension(fileName);
    } catch (Exception e){
	}

    // formatScript is applied to the finished text before writeFile stores it at the resolved
    // path.
    StringUtils.writeFile(context, StringUtils.formatScript(schema.toString()), fileName);
    context.setOutput("result", "Success");
    // The pushed item's title uses tableName plus .rsd even when fileName differs; its description
    // names the actual file written.
    context.pushItem("Schema: " + tableName + ".rsd", "The schema " + fileName + " was created.");
  }
  
  /**
   * Newer output format. XPath is optional, and it adds DataModel, PushAttributes, an optional
   * ParentTablePath, key and references attributes, sanitized column names, and options taken from
   * generateschemaoptions.
   */
  public void generateSchema(rssbus.RSBContext context) throws rssbus.RSBException  {
    // XPath is not required here.
    checkRequiredParameters(item, true);

    ArrayList<String> options = new ArrayList<String>();
    // The options value is comma-separated and upper-cased first, so omituri,xpathOutputPrefix
    // gives OMITURI and XPATHOUTPUTPREFIX.
    String[] optionsArray = StringUtils.split(StringUtils.defaultIfEmpty(item.getAttr("generateschemaoptions"), "").toUpperCase(), false, ",");
for (int i = 0; i < optionsArray.length; ++i) {
      options.add(optionsArray[i]);
}

    String method = StringUtils.defaultIfEmpty(item.getAttr(METHOD_KEY), "GET").toUpperCase();

    String data          = item.getAttr(DATA_KEY);
    String contentType   = item.getAttr(CONTENT_TYPE_KEY);

    String tableName     = item.getAttr(TABLE_NAME_KEY);
    String fileName      = resolveSchemaFileName(tableName);

    item.setAttr("table", tableName);
    // This must be set before context.call, which receives this item.
    if (options.contains("XPATHOUTPUTPREFIX")) {
      item.setAttr("xpathoutputprefix", "true");
    }

    context.call(new XmlGetOperation(), item, this);

    if (columns.size() == 0) {
      throw new rssbus.RSBException("XMLCreateSchema", "No columns were able to be identified when generating the schema.  Please ensure the URI maps to a valid XML document and that the XPath is correct.");
    }

    String xpath = null;
    String parentTablePath = null;
    try {
      // Table attributes stored for this table supply an XPath that overrides the item's, plus a
      // ParentTablePath. Any exception during the lookup leaves both null, and the item values are
      // used instead.
      ItemKey ik = AppAttributeUtil.getTableAttributes(context, tableName, false);
      xpath = ik.getProperty("xpath");
      parentTablePath = ik.getProperty("parenttablepath");
    } catch (Exception ex) {
    }

    StringBuilder schema = new StringBuilder();

    String description = "Generated schema file.";

    schema.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n\n");

    schema.append("  <!-- See Column Definitions to specify column behavior and use XPaths to extract column values from XML. -->\n");
    schema.append("  <api:info title=\"").append(tableName).append("\" desc=\"").append(description).append("\" xmlns:other=\"http://apiscript.com/ns?v1\">\n");

    schema.append("    <!-- You can modify the name, type, and column size here.   -->\n");
    for (int i = 0; i < columns.size(); i++) {
      SchemaColumn column = columns.get(i);

       // build the attribute output
      StringBuilder attr = new StringBuilder();
      // Names are sanitized on output, while the padding width comes from the raw names measured
      // in fireItem.
      attr.append("    <attr ").append(formatAttribute("name", StringUtils.sanitizeName(column.name, false, true), this.columnWidths.name));
      attr.append(" ").append(formatAttribute("xs:type", column.dataType, this.columnWidths.dataType));
      // readonly="true" with two spaces and readonly="false" with one space both span 17
      // characters.
      if (column.readOnly)
        attr.append(" readonly=\"true\"  ");
      else {
        attr.append(" readonly=\"false\" ");

      }
      // Twelve spaces match the width of key="true" with its surrounding spaces, so rows without a
      // key stay aligned.
      if (column.key)
        attr.append(" key=\"true\" ");
      else {
        attr.append("            ");
      }
      if (!StringUtils.isNullOrEmpty(column.xPath)) {
        attr.append(" ").append(formatAttribute("other:xPath", column.xPath, this.columnWidths.xPath));
      } else {
        attr.append(" ").append(formatAttribute("", "", 14 + this.columnWidths.xPath));
      }
      if (!StringUtils.isNullOrEmpty(column.valueFormat)) {
        attr.append(" ").append(formatAttribute("other:valueFormat", column.valueFormat, this.columnWidths.valueFormat));
      } else {
        // Unlike the legacy path, nothing at all is appended here when no column has a
        // valueFormat.
        if (this.columnWidths.valueFormat > 0) attr.append(" ").append(formatAttribute("", "", 20 + this.columnWidths.valueFormat));
      }

      if (!StringUtils.isNullOrEmpty(column.references)) {
        attr.append(" ").append(formatAttribute("references", column.references, this.columnWidths.references));
      }
      else {
        // 13 is the length of references="". With a widest reference of 6 characters, a blank row
        // gets 19 spaces, matching references="abcdef" at 19 characters.
        if (this.columnWidths.references > 0) attr.append(" ").append(formatAttribute("", "", 13 + this.columnWidths.references));
      }
         
      attr.append(" />\n");

      schema.append(attr.toString());
    }
    schema.append("  </api:info>\n\n");

    schema.append("  <api:set attr=\"DataModel\" value=\"").append(item.getAttr("DataModel")).append("\" />\n");
    // PushAttributes defaults to false and is lower-cased, so TRUE is written as true.
    schema.append("  <api:set attr=\"PushAttributes\" value=\"").append(StringUtils.defaultIfEmpty(item.getAttr("PushAttributes"), "false").toLowerCase()).append("\" />\n");

   
    // OMITURI drops only the URI line; the blank line after it is written either way.
    if (!options.contains("OMITURI")) {
       schema.append("  <api:set attr=\"URI\" value=\"").append(normalizeUris(item.getAttr("URI"))).append("\" />\n");
    }
 schema.append("\n");


    // The stored table XPath takes precedence over the item's XPath attribute.
    if (!StringUtils.isNullOrEmpty(xpath)) {
      schema.append("  <api:set attr=\"XPath\" value=\"").append(xpath).append("\" />\n");
    } else {
      schema.append("  <api:set attr=\"XPath\" value=\"").append(item.getAttr("XPath")).append("\" />\n");
    }
    
    // ParentTablePath is written only when the table attributes supplied one.
    if (!StringUtils.isNullOrEmpty(parentTablePath)) {
      schema.append("  <api:set attr=\"ParentTablePath\" value=\"").append(parentTablePath).append("\" />\n");
    }

    schema.append("\n");

    schema.append("  <!-- The GET method corresponds to SELECT. Here you can override the default processing of the SELECT statement. The results of processing are pushed to the schema's output. " +
                  "See SELECT Execution for more information. -->\n");
    schema.append("  <api:script method=\"GET\">\n");
    schema.append("    <api:set attr=\"method\" value=\"").append(method).append("\"/>\n");
    if (!StringUtils.isNullOrEmpty(data)) {
      if (!StringUtils.isNullOrEmpty(contentType)) {
         schema.append("    <api:set attr=\"contenttype\" value=\"").append(contentType).append("\"/>\n");
      }
      schema.append("    <api:setc attr=\"data\">").append(data).append("</api:setc>\n");
    }
    schema.append("    <api:call op=\"").append(operationName).append("\">\n");
    schema.append("      <api:push/>\n");
    schema.append("    </api:call>\n");
    schema.append("  </api:script>\n\n");

    schema.append("  <!-- To add support for INSERTS please see the INSERT Execution page within the help for further information and examples. -->\n");
    schema.append("  <api:script method=\"POST\">\n");
    schema.append("    <api:set attr=\"method\" value=\"POST\"/>\n");
    schema.append("    <api:call op=\"").append(operationName).append("\">\n");
    schema.append("      <api:throw code=\"500\" desc=\"Inserts are not currently supported.\"/>\n");
    schema.append("      <api:push/>\n");
    schema.append("    </api:call>\n");
    schema.append("  </api:script>\n\n");

    schema.append("  <!-- To add support for UPDATES please see the UPDATE Execution page within the help for further information and examples. -->\n");
    schema.append("  <api:script method=\"MERGE\">\n");
    schema.append("    <api:set attr=\"method\" value=\"PUT\"/>\n");
    schema.append("    <api:call op=\"").append(operationName).append("\">\n");
    schema.append("      <api:throw code=\"500\" desc=\"Updates are not currently supported.\"/>\n");
    schema.append("      <api:push/>\n");
    schema.append("    </api:call>\n");
    schema.append("  </api:script>\n\n");

    schema.append("  <!-- To add support for DELETES please see the DELETE Execution page within the help for further information and examples. -->\n");
    schema.append("  <api:script method=\"DELETE\">\n");
    schema.append("    <api:set attr=\"method\" value=\"DELETE\"/>\n");
    schema.append("    <api:call op=\"").append(operationName).append("\">\n");
    schema.append("      <api:throw code=\"500\" desc=\"Deletes are not currently supported.\"/>\n");
    schema.append("      <api:push/>\n");
    schema.append("    </api:call>\n");
    schema.append("  </api:script>\n\n");

    schema.append("</api:script>");

    // Same base-name sanitizing as in the legacy path; any exception keeps the resolved name.
    try {
      String x = StringUtils.getBaseName(fileName);
      String y = fileName.substring(0, fileName.lastIndexOf(x));
      fileName = y + StringUtils.sanitizeName(x, false, true) + StringUtils.getExtension(fileName);
    } catch (Exception e){
    }

    StringUtils.writeFile(context, StringUtils.formatScript(schema.toString()), fileName);
    context.setOutput("result", "Success");
    context.pushItem("Schema: " + tableName + ".rsd", "The schema " + fileName + " was created.");
  }


  /**
   * Writes key="value" only when key is non-empty, then pads with spaces from the value's length
   * up to maxLength; a value at or over maxLength gets no padding. Blank callers pass an empty key
   * and value, so the whole maxLength becomes spaces.
   */
  private String formatAttribute(String key, String value, int maxLength)
  {
    StringBuilder format = new StringBuilder();
    if (key.length() > 0)
      format.append(key + "=\"" + value + "\"");
    for (int i = value.length(); i < maxLength; i++) {
      format.append(" ");
    }

    return format.toString();
  }

  private String normalizeUris(String uris)
  {
    // Splits on uriSeparator, which comes from the base class, but the rejoined result always uses
    // commas.
    String[] uriArray = StringUtils.split(uris, false, uriSeparator);
    StringBuilder normalizedUris = new StringBuilder();

    for (int i = 0; i < uriArray.length; i++) {
      if (i > 0) normalizedUris.append(",");
      if ((uriArray[i].toLowerCase().startsWith("http://")) || (uriArray[i].toLowerCase().startsWith("https://")) || (UriHelper.isRemoteUri(uriArray[i])))//By Pass For urls
        normalizedUris.append(uriArray[i].replace("\\", "/"));
      else if (uriArray[i].startsWith("file://"))
        normalizedUris.append("file://").append(StringUtils.replace(StringUtils.normalizePath(uriArray[i].substring(7)), "\\", "\\\\"));
      else {
        normalizedUris.append(StringUtils.replace(StringUtils.normalizePath(uriArray[i]), "\\", "\\\\"));
      }
    }
    return normalizedUris.toString();
  }

   /**
    * Builds a path only when FileName is empty or equals tableName.rsd ignoring case; FileLocation
    * takes precedence over the connection location, and with neither set it throws. Example: for
    * table books with an empty FileName and FileLocation /s, the result is combinePath(/s,
    * books.rsd). FileName Books.RSD keeps its spelling under /s, and any other FileName is
    * returned unchanged with no location added.
    */
   private String resolveSchemaFileName(String tableName) throws rssbus.RSBException{
       String fileName = item.getAttr(FILE_NAME_KEY);
       if ((StringUtils.isNullOrEmpty(fileName)) || (fileName.equalsIgnoreCase(tableName +".rsd"))) {
              String filePath;
              if (!StringUtils.isNullOrEmpty(item.getAttr(FILE_LOCATION_KEY))) {
                 filePath = StringUtils.defaultIfEmpty(item.getAttr(FILE_LOCATION_KEY), "");
              } 
                 else if (! StringUtils.isNullOrEmpty(this.connection.getLocation())) {
                 filePath = StringUtils.defaultIfEmpty(this.connection.getLocation(), "");
              } else throw new rssbus.RSBException("JSONCreateSchema", "You must set the FileLocation parameter for the schema file to be generated.");

              if (!StringUtils.isNullOrEmpty(fileName)) return StringUtils.combinePath(filePath, fileName);
              return StringUtils.combinePath(filePath, tableName + ".rsd");
       }

       return fileName;
  }

  @Override
  public String info() {
    return "";
  }

  /**
   * The legacy path passes false, so XPath is required there.
   */
  private void validateParameters(rssbus.RSBItem item) throws rssbus.RSBException {
    checkRequiredParameters(item,false); 
  } 

  /**
   * Only URI and XPath decide the outcome. allNull can be true only when both are missing, and the
   * FileLocation/FileName term runs only when both are present, at which point allNull is already
   * false. So it throws when exactly one of the two is missing and passes otherwise. With
   * XPathNotRequired, XPath counts as present, so a missing URI alone throws.
   */
  private void checkRequiredParameters(rssbus.RSBItem item, boolean XPathNotRequired) throws rssbus.RSBException {
    boolean isUriNull = StringUtils.isNullOrEmpty(item.getAttr("uri"));
    boolean isXPathNull = (XPathNotRequired ? false : StringUtils.isNullOrEmpty(item.getAttr("xpath")));
    boolean isFileLocationNull = StringUtils.isNullOrEmpty(item.getAttr("filelocation"));
    boolean isFileNameNull = StringUtils.isNullOrEmpty(item.getAttr("filename"));

    boolean allNull = (isUriNull) & (isXPathNull);
    boolean someNull = (isUriNull) | (isXPathNull);
    if (!someNull) {
      allNull &= (isFileLocationNull) | (isFileNameNull);
    }

    if ((someNull) && (!allNull)) {
      throw new rssbus.RSBException("XMLConnection", "A URI, XPath, and either a FileLocation or FileName parameter must be specified.");
    }
  }

  /**
   * Called for each item that XmlGetOperation fires. It reads the column attributes, with missing
   * IsReadOnly or IsKey defaulting to false, grows each width in columnWidths to the longest
   * non-null value, then appends the column.
   */
  @Override
  public void fireItem(rssbus.RSBItem item)
    throws rssbus.RSBException
  {
    SchemaColumn columnDefintion = new SchemaColumn();
    columnDefintion.name = item.getAttr("ColumnName");
    columnDefintion.dataType = item.getAttr("DataTypeName");
    columnDefintion.readOnly = StringUtils.toBoolean(item.getAttr("IsReadOnly"), false);
    columnDefintion.key = StringUtils.toBoolean(item.getAttr("IsKey"), false);
    columnDefintion.xPath = item.getAttr("other:xPath");
    columnDefintion.valueFormat = item.getAttr("other:valueFormat");
    columnDefintion.references = item.getAttr("References");

    // A null attribute leaves its width unchanged; widths only ever grow, so they end at the
    // maximum over all columns.
    if (columnDefintion.name != null) {
			if (columnDefintion.name.length() > this.columnWidths.name) {
				this.columnWidths.name = columnDefintion.name.length();
			}
		}
		if (columnDefintion.dataType != null) {
			if (columnDefintion.dataType.length() > this.columnWidths.dataType) {
				this.columnWidths.dataType = columnDefintion.dataType.length();
			}
		}
		if (columnDefintion.xPath != null) {
			if (columnDefintion.xPath.length() > this.columnWidths.xPath) {
				this.columnWidths.xPath = columnDefintion.xPath.length();
			}
		}
		if (columnDefintion.valueFormat != null) {
			if (columnDefintion.valueFormat.length() > this.columnWidths.valueFormat) {
				this.columnWidths.valueFormat = columnDefintion.valueFormat.length();
			}
		}
            if (columnDefintion.references != null) {
			if (columnDefintion.references.length() > this.columnWidths.references) {
				this.columnWidths.references = columnDefintion.references.length();
			}
		}
    // The order of arrival here is the order of the attr lines in the generated schema.
    columns.add(columnDefintion);
  }

}
