/*
 * Generates an .rsd schema script for a JSON table. exec picks createLegacySchema or createSchema,
 * and each runs a JsonTableSource through rsbContext.call with this object as the callback.
 * fireItem receives the column items, appends a SchemaColumn for each and widens columnWidths to
 * the longest value seen per attribute. The create method then writes an api:script document with
 * padded, aligned attr lines, connection settings and GET/POST/MERGE/DELETE blocks, saves it under
 * the resolved schema path and pushes a result item. columns and columnWidths are instance state,
 * so fireItem must fill them before the output loop reads them.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class JsonSchemaGenerator extends JsonProviderBase implements RSBCallback, RSBOperation {	
	/**
	 * Attribute names read from the item passed to exec.
	 */
	private static final String		TABLE_NAME	= "TableName";
	private static final String		FILE_NAME	= "FileName";
	private static final String		FILE_LOCATION	= "FileLocation";
	private static final String		METHOD			= "Method";
	private static final String		CONTENT_TYPE	= "ContentType";
	private static final String		DATA			= "Data";
	
	/**
	 * Filled by fireItem in the order the columns arrive, which becomes the order of the attr
	 * lines in the output.
	 */
	private Vector<SchemaColumn>	   columns = new Vector<SchemaColumn>();
	/**
	 * Longest length seen per attribute; formatAttribute pads values to these widths so the attr
	 * lines line up.
	 */
	private ColumnWidths columnWidths = new ColumnWidths();

	
	/**
	 * Written into every api:call element of the generated script; being protected, a subclass can
	 * change it.
	 */
	protected String operationName = "jsonproviderGet";
	
	@Override
	public void exec(RSBContext rsbContext) throws RSBException {
		// Runs before this.item and this.connection are used below.
		init(rsbContext);
		
		this.connection.setOperation("createschema", "CreateSchema");
		
		// Because the default passed is false, createSchema runs unless the attribute reads as
		// true.
		if (StringUtils.toBoolean(this.item.getAttr("BackwardsCompatibilityMode"), false))
			createLegacySchema(rsbContext);
		else
			createSchema(rsbContext);
	}

	/**
	 * Legacy layout: unsanitized column names, xPath and valueFormat per column, and the JSONPath
	 * written as RepeatElement. Unlike createSchema, validation here also checks the JSONPath.
	 */
	public void createLegacySchema(RSBContext rsbContext) throws RSBException {
	    validateConnection(this.item);
		
		// Method defaults to GET and is upper-cased, so post becomes POST, before it goes into the
		// GET block.
		String method = StringUtils.defaultIfEmpty(this.item.getAttr(METHOD), "GET").toUpperCase();
		String data = this.item.getAttr(DATA);
		String contenttype = this.item.getAttr(CONTENT_TYPE);
		String tableName = this.item.getAttr(TABLE_NAME);
		// The path is resolved before the table source runs, so a missing FileLocation fails
		// before any JSON is read.
		String fullPath = resolveSchemaPath(tableName);
				
		// Copies TableName into the table attribute before the item is handed to the table source.
		this.item.setAttr("table", tableName);
		
		// fireItem on this object receives the column items produced by this call.
		rsbContext.call(new JsonTableSource(), this.item, this);
		
        // With no columns the method stops here and no file is written.
        if (columns.size() == 0)
            throw new RSBException("JSONCreateSchema", "No columns were able to be identified when generating the schema.  Please ensure the URI maps to a valid JSON document and that the JSONPath is correct.");

		StringBuilder response = new StringBuilder();
		String description = "Generated schema file.";

		response.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n\n");
		
		response.append("  <!-- See Column Definitions to specify column behavior and use XPaths to extract column values from JSON. -->\n");
		response.append("  <api:info title=\"" + tableName + "\" desc=\"" + description + "\" xmlns:other=\"http://apiscript.com/ns?v1\">\n");
		
		response.append("    <!-- You can modify the name, type, and column size here.  -->\n");
		
		// Name, type, xPath and valueFormat are padded to their column widths. Both readonly
		// variants are 17 characters long, so the attributes after them stay aligned.
		for (int i = 0; i < this.columns.size(); i++) {
			SchemaColumn column = columns.get(i);
			StringBuilder columnstr = new StringBuilder();
			
			columnstr.append("    <attr " + formatAttribute("name", column.name, columnWidths.name));
			columnstr.append(" " + formatAttribute("xs:type", column.dataType, columnWidths.dataType));
			
			if(column.readOnly){
				columnstr.append(" readonly=\"true\"" + " ");
			} else {
				columnstr.append(" readonly=\"false\"");
			}			
				
			if (!StringUtils.isNullOrEmpty(column.xPath))
				columnstr.append(" " + formatAttribute("other:xPath", column.xPath, columnWidths.xPath));
			else
				columnstr.append(" " + formatAttribute("", "", columnWidths.xPath));
				
			if (!StringUtils.isNullOrEmpty(column.valueFormat))
				columnstr.append(" " + formatAttribute("other:valueFormat", column.valueFormat, columnWidths.valueFormat));
			else
				columnstr.append(" " + formatAttribute("", "", columnWidths.valueFormat));

			columnstr.append(" />\n");
			
			response.append(columnstr.toString());
		}
		
		response.append("  </api:info>\n\n");
		
		// Writes the raw BackwardsCompatibilityMode value into the script.
		response.append("  <api:set attr=\"BackwardsCompatibilityMode\" value=\"" + this.item.getAttr("BackwardsCompatibilityMode") + "\" />\n");
		response.append("  <api:set attr=\"uri\" value=\"" + escapeUri(this.item.getAttr("URI")) + "\" />\n\n");
						
		response.append("  <!-- Column XPaths are relative to a RepeatElement that splits the JSON into rows. -->\n");
		// The JSONPath goes in unescaped here, whereas createSchema escapes its brackets.
		response.append("  <api:set attr=\"RepeatElement\" value=\"" + this.item.getAttr("JSONPath") + "\" />\n\n");
		
		response.append("  <!-- The GET method corresponds to SELECT. Here you can override the default processing of the SELECT statement. The results of processing are pushed to the schema's output. See SELECT Execution for more information. -->\n");
		response.append("  <api:script method=\"GET\">\n");
		
		response.append("    <api:set attr=\"method\" value=\"" + method + "\"/>\n");
		// Content type is written only together with non-empty Data, while Data alone still yields
		// a setc element.
		if (!StringUtils.isNullOrEmpty(data)) {
			if (!StringUtils.isNullOrEmpty(contenttype))
				response.append("    <api:set attr=\"contenttype\" value=\"" + contenttype + "\"/>\n");
			
			response.append("    <api:setc attr=\"data\">" + data + "</api:setc>\n");
		}
		
		response.append("    <api:call op=\"" + this.operationName + "\">\n");
		
		response.append("      <api:push/>\n");
		response.append("    </api:call>\n");
		
		response.append("  </api:script>\n\n");
	
		response.append("  <!-- To add support for INSERTS please see the INSERT Execution page within the help for further information and examples. -->\n");
		// The POST, MERGE and DELETE blocks each throw code 500 inside the call, so only the GET
		// block can push rows.
		response.append("  <api:script method=\"POST\">\n");
		response.append("    <api:set attr=\"method\" value=\"POST\"/>\n");
		response.append("    <api:call op=\"" + this.operationName + "\">\n");
		response.append("      <api:throw code=\"500\" desc=\"Inserts are not currently supported.\"/>\n");
		response.append("      <api:push/>\n");
		response.append("    </api:call>\n");
		response.append("  </api:script>\n\n");
		
		response.append("  <!-- To add support for UPDATES please see the UPDATE Execution page within the help for further information and examples. -->\n");
		response.append("  <api:script method=\"MERGE\">\n");
		response.append("    <api:set attr=\"method\" value=\"PUT\"/>\n");
		response.append("    <api:call op=\"" + this.operationName + "\">\n");
		response.append("      <api:throw code=\"500\" desc=\"Updates are not currently supported.\"/>\n");
		response.append("      <api:push/>\n");
		response.append("    </api:call>\n");
		response.append("  </api:script>\n\n");
		
		response.append("  <!-- To add support for DELETES please see the DELETE Execution page within the help for further information and examples. -->\n");
		response.append("  <api:script method=\"DELETE\">\n");
		response.append("    <api:set attr=\"method\" value=\"DELETE\"/>\n");
		response.append("    <api:call op=\"" + this.operationName + "\">\n");
		response.append("      <api:throw code=\"500\" desc=\"Deletes are not currently supported.\"/>\n");
		response.append("      <api:push/>\n");
		response.append("    </api:call>\n");
		response.append("  </api:script>\n\n");
		
		response.append("</api:script>");
		
		String filePath = fullPath;
		
		try {	
			// ext holds the result of getBaseName. The path is cut at its last occurrence, the
			// sanitized name is put in its place and the result of getExtension is appended. Any
			// exception leaves filePath equal to fullPath.
			String ext = StringUtils.getBaseName(fullPath);
			String pathWithoutExt = fullPath.substring(0, fullPath.lastIndexOf(ext));
			
			filePath = pathWithoutExt + StringUtils.sanitizeName(ext, false, true) + StringUtils.getExtension(filePath);
		}
		catch(Exception e) {
		}
		
		StringUtils.writeFile(rsbContext, StringUtils.formatScript(response.toString()), filePath);
		
		rsbContext.setOutput("result", "Success");
		// The pushed item name uses tableName plus .rsd even when a custom FileName gave the file
		// another name.
		rsbContext.pushItem("Schema: " + tableName + ".rsd", "The schema " + filePath + " was created.");		
	}
	
	/**
	 * Current layout: sanitized names plus key, references and pushElementName per column, and
	 * JSONFormat, DataModel, an optional URI, JSONPath and parent-table settings. Passing true to
	 * validateConnection skips the JSONPath check.
	 */
	public void createSchema(RSBContext rsbContext) throws RSBException {
		validateConnection(this.item, true);
		
		String method = StringUtils.defaultIfEmpty(this.item.getAttr(METHOD), "GET").toUpperCase();
		String data = this.item.getAttr(DATA);
		String contenttype = this.item.getAttr(CONTENT_TYPE);
		String tableName = this.item.getAttr(TABLE_NAME);
		String fullPath = resolveSchemaPath(tableName);
				
		this.item.setAttr("table", tableName);
		
		rsbContext.call(new JsonTableSource(), this.item, this);
		
        if (columns.size() == 0)
            throw new RSBException("JSONCreateSchema", "No columns were able to be identified when generating the schema.  Please ensure the URI maps to a valid JSON document and that the JSONPath is correct.");

		String jsonPath = null;
		String parentTableName = null;
		String parentTablePath = null;
		
        // Table attributes override the item's JSONPath and supply the parent table settings. Any
        // failure here leaves all three values null.
        try {
            ItemKey tableinfo = AppAttributeUtil.getTableAttributes(rsbContext, tableName, false);
            jsonPath = tableinfo.getProperty("jsonpath");
            parentTableName = tableinfo.getProperty("parenttablename");
            parentTablePath = tableinfo.getProperty("parenttablepath");
        }
        catch(Exception e) {
        }
        
		ArrayList optionList = new ArrayList();
		// generateschemaoptions is upper-cased and split on commas, so omituri,x gives OMITURI and
		// X. Only OMITURI is tested below.
		String[] optionsArray = StringUtils.split(StringUtils.defaultIfEmpty(this.item.getAttr("generateschemaoptions"), "").toUpperCase(), false, ",");
		
		for (int i = 0; i < optionsArray.length; i++) {
			optionList.add(optionsArray[i]);
		}		
		
		StringBuilder response = new StringBuilder();
		String description = "Generated schema file.";

		response.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n\n");
		
		response.append("  <!-- See Column Definitions to specify column behavior and use XPaths to extract column values from JSON. -->\n");
		response.append("  <api:info title=\"" + tableName + "\" desc=\"" + description + "\" xmlns:other=\"http://apiscript.com/ns?v1\">\n");
		
		response.append("    <!-- You can modify the name, type, and column size here. -->\n");
		
		for (int i = 0; i < this.columns.size(); i++) {
			SchemaColumn column = columns.get(i);
			StringBuilder columnstr = new StringBuilder();
			
			// columnWidths.name was measured on the raw name, so the padding follows the
			// unsanitized length.
			columnstr.append("    <attr " + formatAttribute("name", StringUtils.sanitizeName(column.name, false, true), columnWidths.name));
			columnstr.append(" " + formatAttribute("xs:type", column.dataType, columnWidths.dataType));
			
			// Both readonly variants are 18 characters long. The key branch writes 12 characters
			// either way: key="true" with a space on each side, or 12 spaces. This keeps the
			// attributes that follow aligned.
			if(column.readOnly){
				columnstr.append(" readonly=\"true\" " + " ");
			} else {
				columnstr.append(" readonly=\"false\"" + " ");
			}			
			
			if(column.key){
				columnstr.append(" key=\"true\" ");
			} else {
				columnstr.append("            ");
			}
			
			if (!StringUtils.isNullOrEmpty(column.xPath))
				columnstr.append(" " + formatAttribute("other:xPath", column.xPath, columnWidths.xPath));
			else if(columnWidths.xPath > 0)
				columnstr.append(" " + formatAttribute("", "", columnWidths.xPath + 14));
				

			if (!StringUtils.isNullOrEmpty(column.references))
				columnstr.append(" " + formatAttribute("references", column.references, columnWidths.references));
			else if(columnWidths.references > 0)
				columnstr.append(" " + formatAttribute("", "", columnWidths.references + 13));
			

			if (!StringUtils.isNullOrEmpty(column.pushElementName))
				columnstr.append(" " + formatAttribute("other:pushElementName", column.pushElementName, columnWidths.pushElementName));
			else if(columnWidths.pushElementName > 0)
				columnstr.append(" " + formatAttribute("", "", columnWidths.pushElementName + 24));
			
			columnstr.append(" />\n");
			
			response.append(columnstr.toString());
		}
		
		response.append("  </api:info>\n\n");
	
		boolean isJsonRows = false;
		
		// JSONFormat defaults to JSON and is written only when it differs. For example, jsonrows
		// upper-cases to JSONROWS, which sets isJsonRows and skips the DataModel line.
		String jsonFormat = StringUtils.defaultIfEmpty(this.item.getAttr("JSONFormat"), "JSON").toUpperCase();
		
		if (!jsonFormat.equals("JSON")) {
			response.append("  <api:set attr=\"JSONFormat\" value=\"" + this.item.getAttr("JSONFormat") + "\" />\n");
			isJsonRows = this.item.getAttr("JSONFormat").toUpperCase().equals("JSONROWS");
		}

		if (!isJsonRows)
			response.append("  <api:set attr=\"DataModel\" value=\"" + this.item.getAttr("DataModel") + "\" />\n");
		
		// OMITURI in the options drops the URI line.
		if (!optionList.contains("OMITURI"))
			response.append("  <api:set attr=\"URI\" value=\"" + escapeUri(this.item.getAttr("URI")) + "\" />\n");
		
		response.append("\n");
		
		// The item's JSONPath is used only when the table attributes supplied none; if both are
		// missing the value is empty.
		if(StringUtils.isNullOrEmpty(jsonPath))
			jsonPath = StringUtils.defaultIfEmpty(this.item.getAttr("JSONPath"), "");
		
		// Brackets are backslash-escaped, so $.items[0] becomes $.items\[0\].
		String safeJsonPath = StringUtils.replace(StringUtils.replace(jsonPath, "[", "\\["), "]", "\\]");
		
		response.append("  <api:set attr=\"JSONPath\" value=\"" + safeJsonPath + "\" />\n");
		
		// Parent table lines appear only when the table attributes supplied them.
		if(!StringUtils.isNullOrEmpty(parentTableName))
			response.append("  <api:set attr=\"ParentTableName\" value=\"" + parentTableName + "\" />\n");
		
		if(!StringUtils.isNullOrEmpty(parentTablePath))
			response.append("  <api:set attr=\"ParentTablePath\" value=\"" + parentTablePath + "\" />\n");
		
		response.append("\n");

		response.append("  <!-- The GET method corresponds to SELECT. Here you can override the default processing of the SELECT statement. The results of processing are pushed to the schema's output. See SELECT Execution for more information. -->\n");
		response.append("  <api:script method=\"GET\">\n");
		
		response.append("    <api:set attr=\"method\" value=\"" + method + "\"/>\n");
		if (!StringUtils.isNullOrEmpty(data)) {
			if (!StringUtils.isNullOrEmpty(contenttype))
				response.append("    <api:set attr=\"contenttype\" value=\"" + contenttype + "\"/>\n");
			
			response.append("    <api:setc attr=\"data\">" + data + "</api:setc>\n");
		}
		
		response.append("    <api:call op=\"" + this.operationName + "\">\n");
		
		response.append("      <api:push/>\n");
		response.append("    </api:call>\n");
		
		response.append("  </api:script>\n\n");
	
		response.append("  <!-- To add support for INSERTS please see the INSERT Execution page within the help for further information and examples. -->\n");
		response.append("  <api:script method=\"POST\">\n");
		response.append("    <api:set attr=\"method\" value=\"POST\"/>\n");
		response.append("    <api:call op=\"" + this.operationName + "\">\n");
		response.append("      <api:throw code=\"500\" desc=\"Inserts are not currently supported.\"/>\n");
		response.append("      <api:push/>\n");
		response.append("    </api:call>\n");
		response.append("  </api:script>\n\n");
		
		response.append("  <!-- To add support for UPDATES please see the UPDATE Execution page within the help for further information and examples. -->\n");
		response.append("  <api:script method=\"MERGE\">\n");
		response.append("    <api:set attr=\"method\" value=\"PUT\"/>\n");
		response.append("    <api:call op=\"" + this.operationName + "\">\n");
		response.append("      <api:throw code=\"500\" desc=\"Updates are not currently supported.\"/>\n");
		response.append("      <api:push/>\n");
		response.append("    </api:call>\n");
		response.append("  </api:script>\n\n");
		
		response.append("  <!-- To add support for DELETES please see the DELETE Execution page within the help for further information and examples. -->\n");
		response.append("  <api:script method=\"DELETE\">\n");
		response.append("    <api:set attr=\"method\" value=\"DELETE\"/>\n");
		response.append("    <api:call op=\"" + this.operationName + "\">\n");
		response.append("      <api:throw code=\"500\" desc=\"Deletes are not currently supported.\"/>\n");
		response.append("      <api:push/>\n");
		response.append("    </api:call>\n");
		response.append("  </api:script>\n\n");
		
		response.append("</api:script>");
		
		String filePath = fullPath;
		
		try {	
			String ext = StringUtils.getBaseName(fullPath);
			String pathWithoutExt = fullPath.substring(0, fullPath.lastIndexOf(ext));
			
			filePath = pathWithoutExt + StringUtils.sanitizeName(ext, false, true) + StringUtils.getExtension(filePath);
		}
		catch(Exception e) {
		}
		
		StringUtils.writeFile(rsbContext, StringUtils.formatScript(response.toString()), filePath);
		
		rsbContext.setOutput("result", "Success");
		rsbContext.pushItem("Schema: " + tableName + ".rsd", "The schema " + filePath + " was created.");		
	}

	/**
	 * Pads by value length alone, so each caller relies on a fixed attribute name per column.
	 * Example: name, Id and width 5 give name="Id" followed by 3 spaces. An empty name writes only
	 * padding, and a value longer than width gets none.
	 */
	private String formatAttribute(String name, String value, int width){
		StringBuilder sb = new StringBuilder();

		if(name.length() > 0)
			sb.append(name + "=\"" + value + "\"");
		
		for(int i=value.length(); i < width; i++){
			sb.append(" "); 
		}
		
		return sb.toString();	
	}
	
    private String escapeUri(String uri) {      
        String[] urlparts = StringUtils.split(uri, false, uriSeparator);
        
        StringBuilder uriStr = new StringBuilder();
        
        for (int i = 0; i < urlparts.length; i++) {
            if (i > 0)
                uriStr.append(",");
            
            if (urlparts[i].toLowerCase().startsWith("http://") || urlparts[i].toLowerCase().startsWith("https://") || UriHelper.isRemoteUri(urlparts[i]))
                uriStr.append(urlparts[i].replace("\\", "/"));
            else {
                if (urlparts[i].startsWith("file://") ){
                    uriStr.append("file://" + StringUtils.replace(StringUtils.normalizePath(urlparts[i].substring(7)), "\\", "\\\\"));     
                }
                else
                    uriStr.append(StringUtils.replace(StringUtils.normalizePath(urlparts[i]), "\\", "\\\\"));
            }
        }
        
        return uriStr.toString();
    }
	
	/**
	 * A FileName that is empty, or that matches TableName.rsd ignoring case, is placed under
	 * FileLocation, else under the connection location, else an error is thrown. Any other
	 * FileName is returned as given. Example: with FileName empty and TableName Orders, the
	 * location is combined with Orders.rsd.
	 */
	private String resolveSchemaPath(String tableName) throws RSBException{
		String fullPath = this.item.getAttr(FILE_NAME);
		
		if(StringUtils.isNullOrEmpty(fullPath) || fullPath.equalsIgnoreCase(tableName + ".rsd")){
			String defaultPath = "";
			
			if(!StringUtils.isNullOrEmpty(this.item.getAttr(FILE_LOCATION))){
				defaultPath = StringUtils.defaultIfEmpty(this.item.getAttr(FILE_LOCATION), "");
			}
			else if(!StringUtils.isNullOrEmpty(connection.getLocation())){
				defaultPath = StringUtils.defaultIfEmpty(connection.getLocation(), "");
			}
			else {
				throw new RSBException("JSONCreateSchema", "You must set the " + FILE_LOCATION + " parameter for the schema file to be generated.");
			}
			
			if(!StringUtils.isNullOrEmpty(fullPath)){
				fullPath = StringUtils.combinePath(defaultPath, fullPath);
			}
			else {
				fullPath = StringUtils.combinePath(defaultPath, tableName + ".rsd");
			}
		}
		
		return fullPath;
	}
	
	@Override
	public String info(){
		return "";
	}
	
	private void validateConnection(RSBItem item) throws RSBException {
		validateConnection(item, false);
	}
	
	/**
	 * Throws only when exactly one of uri and jsonpath is empty. With schemaGen, jsonpath counts
	 * as present, so the call throws whenever uri is empty.
	 */
	private void validateConnection(RSBItem item, boolean schemaGen) throws RSBException {
		boolean uriNeedsValidation = StringUtils.isNullOrEmpty(item.getAttr("uri"));
		boolean jsonPathNeedsValidation = schemaGen ? false : StringUtils.isNullOrEmpty(item.getAttr("jsonpath"));
		boolean fileLocation = StringUtils.isNullOrEmpty(item.getAttr("filelocation"));
		boolean fileName = StringUtils.isNullOrEmpty(item.getAttr("filename"));
		
		boolean parametersNeedValidation = uriNeedsValidation & jsonPathNeedsValidation;
		boolean anyMissing = uriNeedsValidation | jsonPathNeedsValidation;
		
		if (!anyMissing)
			parametersNeedValidation &= fileLocation | fileName ;
		
		if (anyMissing && !parametersNeedValidation)
			throw new RSBException("JSONConnection", "A URI, JSONPath, and either a FileLocation or FileName parameter must be specified.");
	}

	/**
	 * Called once per column item: copies the item's attributes into a SchemaColumn and raises
	 * each width to the longest non-null value seen so far. Example: names Id then Customer leave
	 * columnWidths.name at 8, and null attributes leave the widths unchanged.
	 */
	@Override
	public void fireItem(RSBItem item) throws RSBException{		
		SchemaColumn column = new SchemaColumn();
		
		column.name = item.getAttr("ColumnName");
		column.dataType = item.getAttr("DataTypeName");
		column.readOnly = StringUtils.toBoolean(item.getAttr("IsReadOnly"), false);
		column.key = StringUtils.toBoolean(item.getAttr("IsKey"), false);
		column.xPath = item.getAttr("other:xPath");
		column.valueFormat = item.getAttr("other:valueFormat");
		column.references = item.getAttr("References");
		column.pushElementName = item.getAttr("other:pushElementName");
		
		if (column.name != null && column.name.length() > columnWidths.name)
			columnWidths.name = column.name.length();

		if (column.dataType != null && column.dataType.length() > columnWidths.dataType)
			columnWidths.dataType = column.dataType.length();
		
		if (column.xPath != null && column.xPath.length() > columnWidths.xPath)
			columnWidths.xPath = column.xPath.length();
		
		if (column.valueFormat != null && column.valueFormat.length() > columnWidths.valueFormat)
			columnWidths.valueFormat = column.valueFormat.length();
		
		if (column.references != null && column.references.length() > columnWidths.references)
			columnWidths.references = column.references.length();
		
		if (column.pushElementName != null && column.pushElementName.length() > columnWidths.pushElementName)
			columnWidths.pushElementName = column.pushElementName.length();
				
		columns.add(column);

	}
}
