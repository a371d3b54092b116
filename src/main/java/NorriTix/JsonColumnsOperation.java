/*
 * Infers a column schema from JSON input. exec reads the options from the context, sets up a rows
 * parser for the JSONROWS format or a document parser otherwise, and runs the parse with this
 * object as the handler. Each row callback (handle and onStop) updates the shared columnNames,
 * columnIndexes and columnTypes state until rowScanDepth rows have been seen, and aliases gathered
 * in onStart rename columns. After the parse, emitColumnSchema pushes one schema item per column
 * with its name, key and reference flags, path, type and size.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * This is the implementation for the JSON COLUMNS Relation
 */
public class JsonColumnsOperation extends JsonOperationBase implements ContextHandler, ContextLifecycle, RSBOperation {

	/**
	 * Column name of the extra read-only schema item pushed when includeresourcecolumns is true.
	 */
	public static String resourceUriColumn = "_ResourceURI";
	/**
	 * When false, processOutputRow forces every column to string whatever values it sees.
	 */
	boolean rowScanDetection = true;
	char pathDelimiter = '.';
	/**
	 * Rows inspected before parsing stops. exec sets 100 when RowScanDepth is absent, and zero or
	 * less disables the limit.
	 */
	int rowScanDepth = 0;
	/**
	 * Exclusion patterns in column-name form, with '*' turned into '%' and a trailing array marker
	 * followed by ".".
	 */
	ArrayList<String> excludedPaths = new ArrayList<>();
	/**
	 * 0, 1 or 2 for DOCUMENT, FLATTENEDDOCUMENTS or RELATIONAL.
	 */
	int dataModel = 0;
	/**
	 * 0, 1 or 2 for JSON, JSONROWS or LDJSON. 1 picks the rows parser and 2 sets the document
	 * parser to LDJSON.
	 */
	int jsonFormat = 0;
	String parentTableName = "", keyColumnName = "", columnPrefixDelimiter = ":";
	/**
	 * Maps a normalized repeat-element path to its second-to-last segment. It is filled only when
	 * pushrepeatelementname is true, and when it is non-empty emitColumnSchema switches to its
	 * "[nameElement]" path handling.
	 */
	Hashtable repeatElementNames = new Hashtable();
	boolean supportNativeDataType;

	/**
	 * Parallel with columnIndexes: entry n is the reported name and columnIndexes[n] the attribute
	 * index in the output item. Both stay null until a row arrives.
	 */
	String[] columnNames = null;
	Integer[] columnIndexes = null;
	/**
	 * Position n of each column first seen holding more than one value in a row.
	 */
	Hashtable<String, Integer> columnPositions = new Hashtable<>();
	/**
	 * Counts processOutputRow calls, including the one that exceeds rowScanDepth.
	 */
	int rowCount = 0;
	/**
	 * Maps each lower-cased alias to the alias as given, collected in onStart from the column-name
	 * attribute.
	 */
	Hashtable<String, String> columnAliases = new Hashtable<>();

	/**
	 * Per-column type and size, keyed by the reported column name; detectType refines the type
	 * with each value.
	 */
	TypeDetector columnTypes;

	/**
	 * Default options with native types switched on.
	 */
	public JsonColumnsOperation() {
		TypeOptions opt = TypeOptions.createDefault();
		opt.useNativeTypes = true;
		this.columnTypes = new TypeDetector(opt);
	}

	@Override
	public String info() {
		return "";
	}

	@Override
	public void exec(RSBContext ctx) throws RSBException {

		// An empty TypeDetectionScheme counts as "rowscan", so row scanning stays on unless
		// another scheme is named.
		this.rowScanDetection =
				StringUtils.matches(StringUtils.defaultIfEmpty(ctx.getInput("TypeDetectionScheme"),"rowscan"),"rowscan");

		this.supportNativeDataType = StringUtils.toBoolean(ctx.getInput("SupportNativeDataType"), false);

		// Case does not matter, so "relational" gives 2; any unlisted value throws before parsing
		// starts. The uppercased string, not the number, goes to the document parser.
		String dataModel = StringUtils.defaultIfEmpty(ctx.getInput("DataModel"), "DOCUMENT").toUpperCase();
		if (dataModel.equals("DOCUMENT")) {
			this.dataModel = 0;
		} 
		else if (dataModel.equals("FLATTENEDDOCUMENTS")) {
			this.dataModel = 1;
		} 
		else if (dataModel.equals("RELATIONAL")) {
			this.dataModel = 2;
		} 
		else {
			throw new RSBException("JSONStreamTableColumnsParser", "Invalid DataModel specified: " + dataModel);
		}

		String jsonFormatStr = StringUtils.defaultIfEmpty(ctx.getInput("JSONFormat"), "JSON")
				.toUpperCase();
		if (jsonFormatStr.equals("JSON")) {
			this.jsonFormat = 0;
		} 
		else if (jsonFormatStr.equals("JSONROWS")) {
			this.jsonFormat = 1;
		} 
		else if (jsonFormatStr.equals("LDJSON")) {
			this.jsonFormat = 2;
		} 
		else {
			throw new RSBException("JSONStreamTableColumnsParser", "Invalid JSONFormat specified: "
					+ jsonFormatStr);
		}

		// Keys are the given path or code values and values name their role; only the rows parser
		// receives this map.
		Hashtable errorProperties = new Hashtable();
		if (!StringUtils.isNullOrEmpty(ctx.getInput("resultcodexpath"))) {
			errorProperties.put(ctx.getInput("resultcodexpath"), "resultcodexpath");
		}
		if (!StringUtils.isNullOrEmpty(ctx.getInput("resultsuccesscode"))) {
			errorProperties.put(ctx.getInput("resultsuccesscode"), "resultsuccesscode");
		}
		if (!StringUtils.isNullOrEmpty(ctx.getInput("errormsgxpath"))) {
			errorProperties.put(ctx.getInput("errormsgxpath"), "errormsgxpath");
		}

		this.rowScanDepth = StringUtils.toInt(ctx.getInput("RowScanDepth"), 100);

		// Only the first character counts.
		this.pathDelimiter = StringUtils.defaultIfEmpty(ctx.getInput("pathdelimiter"), ".")
				.charAt(0);

		this.parentTableName = ctx.getInput("parenttablename");
		this.keyColumnName = StringUtils.defaultIfEmpty(ctx.getInput("keycolumnname"), "_id");
		this.columnPrefixDelimiter = StringUtils.defaultIfEmpty(ctx
				.getInput("columnprefixdelimiter"), ":");

		// JSONROWS input reads column names and values from the configured paths; every other
		// format goes through the document parser.
		if (this.jsonFormat == 1) {
			rowsParser = new JsonRowsParser(ctx);
			rowsParser.setHandler(this);
			rowsParser.setElementMap(errorProperties);
			rowsParser.setColumnsPath(ctx.getInput("columnspath"));
			rowsParser.setColumnNamePath(ctx.getInput("columnnamepath"));
			rowsParser.setRowValuePath(ctx.getInput("rowvaluepath"));
			rowsParser.setRowsPath(ctx.getInput("rowspath"));
			rowsParser.setQualifyColumns(StringUtils.defaultIfEmpty(ctx.getInput("qualifycolumns"), "none"));
			rowsParser.setDropPrefixCount(StringUtils.toInt(ctx.getInput("dropprefixcount"), 0));
			rowsParser.initialize();
		} 
		else {
			documentParser = new JsonDocumentParser(ctx);
			documentParser.setHandler(this);
			documentParser.setStrict(false);

			documentParser.setPathDelimiter(this.pathDelimiter);
			documentParser.setQualifyColumns(StringUtils.defaultIfEmpty(ctx.getInput("qualifycolumns"), "none"));
			documentParser.setDropPrefixCount(StringUtils.toInt(ctx.getInput("dropprefixcount"), 0));
			((JsonDocumentParser) documentParser).setValidatePaths(false);
			((JsonDocumentParser) documentParser).setDataModel(dataModel);
			((JsonDocumentParser) documentParser).setPushKeyColumn(StringUtils.toBoolean(ctx.getInput("pushkeycolumn"),true));
			((JsonDocumentParser) documentParser).setKeyColumnName(keyColumnName);
			((JsonDocumentParser) documentParser).setPrefixColumns(StringUtils.defaultIfEmpty(ctx.getInput("prefixcolumns"), "NONE"));
			((JsonDocumentParser) documentParser).setColumnPrefixDelimiter(columnPrefixDelimiter);
			((JsonDocumentParser) documentParser).setParentTableName(parentTableName);
			((JsonDocumentParser) documentParser).setParentTablePath(StringUtils.defaultIfEmpty(ctx.getInput("parenttablepath"), ""));
			((JsonDocumentParser) documentParser).setFlattenArrays(StringUtils.toInt(ctx.getInput("FlattenArrays"), 0));
			((JsonDocumentParser) documentParser).setFlattenObjects(StringUtils.toBoolean(ctx.getInput("FlattenObjects"), true));
			((JsonDocumentParser) documentParser).setTableIdentificationOptions(StringUtils.defaultIfEmpty(ctx.getInput("tableidentificationoptions"), ""));
			((JsonDocumentParser) documentParser).setRootTableName(StringUtils.defaultIfEmpty(ctx.getInput("roottablename"), "json"));
			((JsonDocumentParser) documentParser).setAcceptContentType(StringUtils.defaultIfEmpty(ctx.getInput("acceptcontenttype"), ""));
			((JsonDocumentParser) documentParser).setSupportNativeDataType(this.supportNativeDataType);
			documentParser.setPushAttributes(StringUtils.toBoolean(ctx.getInput("pushattributes"), false));

			if (this.jsonFormat == 2) {
				documentParser.setFormat("LDJSON");
			}
			// Collects the raw repeatelement values, then the subrepeatelement values, for
			// setRepeatElements.
			ArrayList repx = new ArrayList();
			for (int n = 0; n < ctx.getInputItem().getAttrCount("repeatelement"); n++) {
				repx.add(ctx.getInput("repeatelement", n));

				if (StringUtils.toBoolean(ctx.getInput("pushrepeatelementname"),false)) {
					// Only values ending in the array marker are named. The name is the
					// second-to-last '/' segment of the normalized path, so parts x, items, m give
					// items.
					if(StringUtils.defaultIfEmpty(ctx.getInput("repeatelement", n), "").endsWith(PathHelper.arrayMarker)){
						String pathStr = PathHelper.normalizePath(ctx.getInput("repeatelement", n));
						String[] pathparts = StringUtils.split(pathStr, false, "/");
						this.repeatElementNames.put(pathStr, pathparts[pathparts.length-2]);
					}
				}
			}
			for (int n = 0; n < ctx.getInputItem().getAttrCount("subrepeatelement"); n++) {
				repx.add(ctx.getInput("subrepeatelement", n));
			}
			if(this.repeatElementNames.size() > 0){
				documentParser.setRepeatElementNames(this.repeatElementNames);
			}
			// Built once, on the first exclusion, from the normalized repeat elements (or the
			// normalized root "/" when none are given) followed by the sub-repeat elements.
			ArrayList repxList = new ArrayList();
			this.excludedPaths = new ArrayList<>();
			for (int n = 0; n < ctx.getInputItem().getAttrCount("excludecolumnpaths"); n++) {
				String excludedStr = PathHelper.normalizePath(ctx.getInput("excludecolumnpaths", n));
				String excludedPath = excludedStr;
				if (repxList.size() == 0) {
					for (int o = 0; o < ctx.getInputItem().getAttrCount("repeatelement"); o++) {
						repxList.add(PathHelper.normalizePath(ctx.getInput("repeatelement", o)));
					}
					if (repxList.size() == 0) {
						repxList.add(PathHelper.normalizePath("/"));
					}
					for (int o = 0; o < ctx.getInputItem()
							.getAttrCount("subrepeatelement"); o++) {
						repxList.add(PathHelper.normalizePath(ctx.getInput("subrepeatelement", o)));
					}
				}
				// The first repeat path that prefixes the exclusion is cut off along with one
				// separator, leaving a path relative to the row; an exclusion equal to a repeat
				// path is dropped. Example: if they normalize to "/a" and "/a/b", "b" remains.
				for (String repxStr : (ArrayList<String>) repxList) {
					if (excludedStr.startsWith(repxStr)) {
						if (excludedStr.length() == repxStr.length()) {
							excludedPath = null;
						} 
						else {
							excludedPath = excludedStr.substring(repxStr.length() + 1);
						}
						break;
					}
				}
				// The relative path is turned into a column name with the configured delimiter
				// before it is stored as a pattern.
				if (!StringUtils.isNullOrEmpty(excludedPath)) {
					String trimmedPath = CollectionModes.toColumnName(excludedPath, this.pathDelimiter);
					if (trimmedPath.endsWith(PathHelper.arrayMarker)) {
						trimmedPath = trimmedPath + ".";
					}
					trimmedPath = StringUtils.replace(trimmedPath, "*", "%");
					this.excludedPaths.add(trimmedPath);
				}
			}
			documentParser.setRepeatElements(repx);

		}

		// Parsing calls back into handle, onStart and onStop. An error recorded during parsing is
		// thrown here, before any schema is written.
		processUri(ctx,ctx.getInput("uri",0));
		if(this.error != null){
			throw this.error;
		}
		if (this.jsonFormat == 1) {
			// JSONROWS output that produced no rows but did name columns uses the alias values as
			// columns, all typed string, in hash-table enumeration order.
			if (this.columnNames == null && this.columnAliases.size() > 0) {
				this.columnNames = new String[this.columnAliases.size()];
				int n = 0;
				Enumeration enu = this.columnAliases.keys();
				while (enu.hasMoreElements()) {
					String aliasname = this.columnAliases.get(enu.nextElement());
					this.columnNames[n] = aliasname;
					this.columnTypes.detectType(aliasname, "string");
					n++;
				}
			}
		}
		emitColumnSchema(ctx);
	}

	@Override
	public void handle(RSBContext ctx) throws RSBException {
		
		this.processOutputRow(ctx);
	}
	@Override
	public void onStart(RSBContext ctx) throws RSBException{
		String valueAlias = ctx.getOutputItem().getAttr(JsonRowsParser.columnNameAttr);
		if (!StringUtils.isNullOrEmpty(valueAlias)) {
			this.columnAliases.put(valueAlias.toLowerCase(), valueAlias);
		}
	}
	@Override
	public void onStop(RSBContext ctx) throws RSBException{
		processOutputRow(ctx);
	}
	private void processOutputRow(RSBContext ctx) throws RSBException {
		// The count goes up before the check, so with depth 100 the 101st row stops parsing and
		// adds nothing.
		this.rowCount++;
		if((this.rowScanDepth > 0) && ((this.rowCount) > this.rowScanDepth)){
			this.stopParsing();
			return;
		}
		RSBItem outputItem = ctx.getOutputItem();
		// The mapping is rebuilt only when no row has set it yet or the current row has more keys
		// than known columns; later rows with as many keys or fewer reuse it.
		if ((this.columnNames == null)
				|| (this.columnNames.length < outputItem.getKeyIndex().size())) {
			if (this.excludedPaths.size() > 0) {
				ArrayList aseNames = new ArrayList();
				Enumeration ps = StringUtils.keys(outputItem.getKeyIndex());
				while (ps.hasMoreElements()) {
					String columnName = (String) ps.nextElement();
					// The parent key column (parentTableName plus keyColumnName, in any case) is
					// kept even when an exclusion would match it.
					boolean skip = (columnName.equalsIgnoreCase((this.parentTableName + this.keyColumnName)));
					for (String excludedName : this.excludedPaths) {
						if (skip) {
							break;
						}
						if (StringUtils.matches(excludedName, columnName)) {
							columnName = null;
							break;
						}
						// Skip the columns below the excluded path as well
						excludedName = excludedName.endsWith(".") ? excludedName : excludedName + ".";
						if (StringUtils.matchesPrefix(excludedName, columnName)) {
							columnName = null;
							break;
						}
					}
					if (columnName != null) {
						aseNames.add(columnName);
					}
				}
				this.columnNames = new String[aseNames.size()];
				this.columnIndexes = new Integer[aseNames.size()];
				for (int n = 0; n < aseNames.size(); n++) {
					// An alias replaces a name only when the name equals the alias in lower case,
					// because aliases are keyed that way.
					this.columnNames[n] = this.columnAliases.containsKey(aseNames.get(n)) ? this.columnAliases.get(aseNames.get(n)) : (String)aseNames.get(n);
					this.columnIndexes[n] = (Integer) outputItem.getKeyIndex().get(aseNames.get(n));
				}
			} 
			else {
				// Without exclusions each name lands at its own key index, so the key indexes must
				// run from zero to the key count minus one.
				this.columnNames =
						new String[outputItem.getKeyIndex().size()];
				this.columnIndexes =
						new Integer[outputItem.getKeyIndex().size()];
				Enumeration g = StringUtils.keys(outputItem.getKeyIndex());
				while (g.hasMoreElements()) {
					String ys = (String) g.nextElement();
					int colIndex = (Integer) outputItem.getKeyIndex().get(ys);
					this.columnNames[colIndex] = this.columnAliases.containsKey(ys) ? this.columnAliases.get(ys) : ys;
					this.columnIndexes[colIndex] = colIndex;
				}
			}
		}
		// Types are updated for every known column on each scanned row, and a column holding more
		// than one value is fixed to string.
		for (int n = 0; n < this.columnNames.length; n++) {
			if (outputItem
					.getAttrCount(this.columnIndexes[n]) > 1) {
				if (!this.columnPositions.containsKey(this.columnNames[n])) {
					this.columnPositions.put(this.columnNames[n], n);
				}
				this.columnTypes
				.setType(this.columnNames[n], "string");
			}
			String columnValue =
					outputItem.getAttr(
							this.columnIndexes[n], 0);

			boolean isQuotedString = false;
			// Empty values and columns already typed string pass through as they are; other values
			// lose one pair of surrounding double quotes. Example: a quoted 42 becomes 42, detects
			// as integer, and is then set back to string as a quoted number.
			if (StringUtils.isNullOrEmpty(columnValue)
					|| this.columnTypes
					.getType(this.columnNames[n])
					.equals("string")) {
			} 
			else {
				int len = columnValue.length();
				if ((len > 0) && (columnValue.charAt(0) == '"')
						&& (columnValue.charAt(len - 1) == '"')) {
					columnValue = columnValue.substring(1,len - 1);
					isQuotedString = true;
				}
			}
			String currentType =
					this.columnTypes.detectType(this.columnNames[n], columnValue);
			boolean typeOk =
					(currentType.equals("integer")
					|| currentType.equals("long")
					|| currentType.equals("double")
					|| currentType.equals("boolean") || currentType
					.equals("decimal"));
			// Quoted numbers and booleans stay strings, as does everything without row scanning
			if (!this.rowScanDetection || (isQuotedString && typeOk)) {
				this.columnTypes.setType(
						this.columnNames[n], "string");
			}
		}
	}
	private void emitColumnSchema(RSBContext ctx) throws RSBException {
		// With no scanned row there are no columns and no schema items.
		if (this.columnNames == null) {
			return;
		}
		// Sorting is on by default, and sorttablecolumnsordinal selects ordinal order.
		if (StringUtils.toBoolean(ctx.getInput("sorttablecolumns"), true)) {
			boolean useOrdinal = StringUtils.toBoolean(ctx.getInput("sorttablecolumnsordinal"), false);
			this.columnNames = StringUtils.sort(this.columnNames, useOrdinal);
		}
		// Both flags need the document parser; they enable the prefix renaming and the child-key
		// renaming below.
		boolean prefixTableName = documentParser != null && ((JsonDocumentParser) documentParser).getPrefixTableNames().size() > 0;
		boolean prefixChildRef = documentParser != null && ((JsonDocumentParser) documentParser).getChildKeyColumns().size() > 0;
		// Clearing the row's keys and values keeps scanned data out of the schema items.
		ctx.getOutputItem().getKeyIndex().clear();
		ctx.getOutputItem().getValues().clear();
		for (int n = 0; n < this.columnNames.length; n++) {
			ctx.getOutputItem().useVectorItem(true);
			ctx.getOutputItem().clearAttrs("*");
			String tableName = this.columnNames[n];
			// Spaces become '_' and '*' becomes the path delimiter, so "a b*c" with '.' gives
			// "a_b.c".
			String columnName =
					StringUtils.replace(StringUtils.replace(tableName, " ", "_"),"*",  this.pathDelimiter + "");
			ctx.setOutput("@isschema", "true");
			ctx.setOutput("TableName", ctx.getInput("TableName"));
			ctx.setOutput("Required", "false");
			ctx.setOutput("IsReadOnly", "false");
			ctx.setOutput("Description", "This is a generated column, no description is available.");
			boolean isKey = false;
			String oPath = null;
			if (documentParser != null) {
				if (prefixTableName) {
					// The prefix runs through the last prefix delimiter and is swapped for its
					// mapped table name. With ':', the name "p:id" and "p:" mapped to "T" give
					// "Tid". A name without the delimiter has an empty prefix.
					int pos =
							columnName.lastIndexOf(this.columnPrefixDelimiter) + 1;
					String columnPrefix = columnName.substring(0, pos);
					if (((JsonDocumentParser) documentParser).getPrefixTableNames().containsKey(columnPrefix)) {
						String prefixTableName2 = (String) ((JsonDocumentParser) documentParser).getPrefixTableNames().get(columnPrefix);
						columnName = prefixTableName2 + columnName.substring(pos);
					}
				}
				if(this.repeatElementNames.size() > 0){
					// A path ending in "[nameElement]" (13 characters) has that suffix removed and
					// the column is flagged to push the element name.
					if(StringUtils.defaultIfEmpty((String)documentParser.getColumnPaths().get(this.columnNames[n]),"").endsWith("[nameElement]")){
						String dummyPath = (String)documentParser.getColumnPaths().get(this.columnNames[n]);
						oPath = toXPath(dummyPath.substring(0, dummyPath.length() - 13));
						ctx.setOutput("other:pushElementName","true");
					}
					else{
						oPath = toXPath((String)documentParser.getColumnPaths().get(this.columnNames[n]));
					}
				}
				else{
					// Get the element path
					oPath = toXPath((String)documentParser.getColumnPaths().get(this.columnNames[n]));
				}
				// Key columns keep their name, while child key columns are renamed to their mapped
				// name; both are marked as keys.
				if (((JsonDocumentParser) documentParser).getKeyColumns().contains(this.columnNames[n])) {
					ctx.setOutput("IsKey", "true");
					isKey = true;
				} 
				else if (prefixChildRef && ((JsonDocumentParser) documentParser).getChildKeyColumns().containsKey(this.columnNames[n])) {
					columnName = (String) ((JsonDocumentParser) documentParser).getChildKeyColumns().get(this.columnNames[n]);
					ctx.setOutput("IsKey", "true");
					isKey = true;
				} 
				else {
					ctx.setOutput("IsKey", "false");
				}
				// Is this a foreign key column?
				if (((JsonDocumentParser) documentParser).getForeignKeyColumns().contains(this.columnNames[n])) {
					if (!StringUtils.isNullOrEmpty(this.parentTableName)) {
						ctx.setOutput("References", this.bracketedReference(this.parentTableName, this.keyColumnName));
					} 
					else {
						ctx.setOutput("References", this.bracketedReference(
								this.columnNames[n].substring(0, this.columnNames[n].length() - this.keyColumnName.length()), this.keyColumnName));
					}
					isKey = true;
				}
			} 
			else if (rowsParser != null) {
				oPath = this.columnNames[n];
			}
			ctx.setOutput("other:xPath", oPath);
			if(documentParser != null){
				// In the column name both escape markers become the path delimiter, whereas
				// toXPath restores a backslash or a slash.
				if(((JsonDocumentParser) documentParser).usesEscapedSlashes()){
					if (columnName.indexOf("~bs~") >= 0) {
						columnName =
								StringUtils.replace(columnName,"~bs~", (this.pathDelimiter + ""));
					}
					if (columnName.indexOf("~fs~") >= 0) {
						columnName =
								StringUtils.replace(columnName,"~fs~", (this.pathDelimiter + ""));
					}
				}
			}
			ctx.setOutput("ColumnName", columnName);
			// Keys always report string, and currency is reported as decimal. Decimal, boolean,
			// date and datetime get no size; string gets ColumnSize and other types get
			// NumericPrecision, both taken from the detector.
			String ty = isKey ? "string" : this.columnTypes.getType(this.columnNames[n]);
			String ksize = "NumericPrecision";
			if (ty.equals("currency")) {
				ty = "decimal";
			}
			if (ty.equals("decimal")) {
				ksize = null;
			}
			ctx.setOutput("DataTypeName", ty);
			// Only the array and object native types add a SystemDataType.
			if(this.supportNativeDataType && documentParser != null){
				String type = ((JsonDocumentParser) documentParser).getNativeType(oPath);
				if("array".equals(type)){
					ctx.setOutput("SystemDataType", "JSONArray");
				}
				else if("object".equals(type)){
					ctx.setOutput("SystemDataType", "JSONObject");
				}
			}
			if (ty.equals("string")) {
				ksize = "ColumnSize";
			} 
			else if (ty.equals("boolean") || ty.equals("date") || ty.equals("datetime")) {
				ksize = null;
			}
			if (ksize != null) {
				ctx.setOutput(ksize, "" + this.columnTypes.getSize(this.columnNames[n]));
			}
			ctx.pushItem();
		}
		// Appended after the sorted columns, so it always comes last.
		if (StringUtils.toBoolean(ctx.getInput("includeresourcecolumns"), false)) {
			ctx.getOutputItem().useVectorItem(true);
			ctx.getOutputItem().clearAttrs("*");
			ctx.setOutput("@isschema", "true");
			ctx.setOutput("ColumnName", resourceUriColumn);
			ctx.setOutput("TableName", ctx.getInput("TableName"));
			ctx.setOutput("Required", "false");
			ctx.setOutput("IsReadOnly", "true");
			ctx.setOutput("Description", "The URI of the XML Resource.");
			ctx.pushItem();
		}
	}

	private String bracketedReference(String tname, String column) {
		return "[" + tname + "].[" + column + "]";
	}
	/**
	 * Paths without '.' and without escapes come back unchanged. Otherwise each segment is
	 * bracketed if it held '.' or an escape, and the segments are joined with "/", relative to the
	 * row as the unchanged paths are. Example: "a/b.c" gives "a/[b.c]".
	 */
	private String toXPath(String path) throws RSBException{
		// The early return needs a document parser that uses no escapes; without a document parser
		// every path is split.
		if(path.indexOf('.') < 0 && documentParser != null && !((JsonDocumentParser) documentParser).usesEscapedSlashes()){
			return path;
		}
		StringBuilder out = new StringBuilder();
		String[] pathElements = StringUtils.split(path,true,"/");
		for(int i=0;i<pathElements.length;i++){
			out.append(i > 0 ? "/" : "");
			boolean bracketed = false;
			if(documentParser != null){
				if(((JsonDocumentParser)documentParser).usesEscapedSlashes()){
					if(pathElements[i].indexOf("~bs~")>=0){
						pathElements[i] = StringUtils.replace(
								pathElements[i], "~bs~", "\\");
						bracketed = true;
					}
					if(pathElements[i].indexOf("~fs~")>=0){
						pathElements[i] = StringUtils.replace(
								pathElements[i], "~fs~", "/");
						bracketed = true;
					}
				}
			}
			if(pathElements[i].indexOf('.') >= 0){
				bracketed = true;
			}
			if(bracketed){
				out.append("[").append(pathElements[i]).append("]");
			}
			else{
				out.append(pathElements[i]);
			}
		}
		return out.toString();
	}
}
