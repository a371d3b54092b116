/*
 * Provides the shared base for XML read operations and the steps that turn a schema into the
 * attributes those operations consume. init pulls the connection, query and parameters out of the
 * context and builds a working item from the input attributes. The static helpers derive
 * repeat-element paths, a root table name and a metadata URI, and reject nested XPaths under the
 * document model. The mapColumns and mapColumnsWithVectors methods resolve each schema column's
 * XPath against the repeat path and write element-map, delimited, aggregate and currency
 * attributes onto the schema item. They then either call an XmlGetOperation with a callback or
 * start an iterator, cache it in the state store and push pages. init must run before
 * mapColumnsWithVectors and the state-table methods, because those read the connection and query
 * fields it sets.
 */
package NorriTix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBIterator;

public class BaseOperation2 {
	/**
	 * Default URI separator; init replaces it with the item's uriseparator attribute when that is
	 * non-empty.
	 */
	protected String uriSeparator = ",";
	
	protected char wildcardChar = '*';
	/**
	 * Splits one repeatelement value into several paths, e.g. "/r/a;/r/b" gives "/r/a" and "/r/b".
	 */
	protected static String repeatSeparator = ";";

	protected static String DOCUMENT_MODEL = "DOCUMENT";
	protected static String FLATTENED_MODEL = "FLATTENEDDOCUMENTS";
	protected static String RELATIONAL_MODEL = "RELATIONAL";

	/**
	 * Key of the table that holds failed URIs and their messages; writeStateTable drops and
	 * recreates it.
	 */
	protected final static TableRef errorInfoKey = new TableRef("ErrorInfo");
	protected static final String URI_COLUMN = "URI";
	protected static final String DESCRIPTION_COLUMN = "Description";

	protected Vector pendingRows = new Vector();

	protected RSBContext context = null;
	protected RSBItem item = null;
	protected ConnectionProperties connection = null;
	
	protected QueryRequest query;
	protected ParameterList parameters;

	protected RSBIterator iterator;
	
	/**
	 * When true, each ResultCollector mapping creates changeTracker on first use and refreshes its
	 * paging parameters.
	 */
	protected boolean trackChanges = false;
	protected PagerHelper changeTracker;

	protected void init(RSBContext context) throws RSBException {
		this.context = context;

		connection = (ConnectionProperties) context.getObject("connection");
		query = (QueryRequest) context.getObject("query");
		parameters = (ParameterList) context.getObject("parameters");

		item = context.createItem();
		// Input attributes are copied first, so the attributes applied next land on an item that
		// is already populated.
		StringUtils.copyAttributes(context.getInputItem(), item, false);
		AttributeCopier.applyAttributes(context, item);
		uriSeparator = StringUtils.defaultIfEmpty(item.getAttr("uriseparator"), uriSeparator); 
	}

	protected static void checkNestedXPaths(ArrayList<String> arrayList, final String model) throws RSBException {
		String[] array = arrayList.toArray(new String[0]);
		checkNestedXPathArray(array, model);
	}

	/**
	 * Runs only for the document model with at least two paths. Each path is compared with
	 * lastString, and the call throws when the shorter one is a textual prefix of the longer.
	 * Example: "/a/b" then "/a/b/c" gives 4 < 6 and a prefix match, so it throws. Equal-length
	 * paths are never compared. lastString moves only to a shorter path that is not a prefix.
	 */
	protected static void checkNestedXPathArray(String[] array, final String model) throws RSBException {
		if (!model.toUpperCase().equals( DOCUMENT_MODEL ) || array.length <= 1)
			return;

		String lastString = "";
		for (int i = 0; i < array.length; i++) {
			if (i == 0) {
				lastString = array[i];
				continue;
			}

			int lastLength = lastString.length();
			int currLength = array[i].length();
			
			if (lastLength != currLength) {
				
				if (lastLength < currLength) {
					if (array[i].startsWith(lastString))
						throw new RSBException("XMLProviderOpsCore", "Nested XPaths cannot be specified when using the Document Data Model.");	
				}
				else {
					if (lastString.startsWith(array[i]))
						throw new RSBException("XMLProviderOpsCore", "Nested XPaths cannot be specified when using the Document Data Model.");
					
					lastString = array[i];
				}

			}

		}

	}

	/**
	 * Returns metadatadiscoveryuri when set, otherwise the first uri value; it returns whatever
	 * getAttr gave when neither is set.
	 */
	protected static String getMetadataUri(RSBItem item) throws RSBException {
		// MetadataDiscoveryURI takes precedence over the first URI
		String uri = item.getAttr("metadatadiscoveryuri");
		
		if (StringUtils.isNullOrEmpty(uri) && item.getAttrCount("uri") > 0) 
			uri = item.getAttr("uri", 0);

		return uri;
	}

	/**
	 * A roottablename attribute wins outright. Otherwise, for a non-HTTP(S) schema name, the last
	 * '/'-separated segment without its extension is used. Example: "C:\data\people.xml" becomes
	 * "C:/data/people.xml", then "people.xml", then "people". An HTTP(S) name with no
	 * roottablename yields "XMLData".
	 */
	protected static String resolveSchemaName(RSBItem item, String schemaName) throws RSBException {

		if (StringUtils.isNullOrEmpty(schemaName))
			schemaName = getMetadataUri(item);
		
		String name = item.getAttr("roottablename");
		
		if (!StringUtils.isNullOrEmpty(schemaName) &&
				!schemaName.toLowerCase().startsWith("http://") &&
				!schemaName.toLowerCase().startsWith("https://") &&
				StringUtils.isNullOrEmpty(name)) {
			
			schemaName = schemaName.replace("\\", "/");
			String[] parts = StringUtils.split(schemaName, false, "/");
			
			if (parts.length > 0) {
				String part = parts[parts.length -1];
				
				// lastIndexOf strips only the final extension, so "a.b.xml" gives "a.b".
				int idx = part.lastIndexOf('.');
				
				if (idx >= 0)
					name = part.substring(0, idx);
				else
					name = part;			
				
			}
			
		}

		return StringUtils.defaultIfEmpty(name, "XMLData");
	}

	/**
	 * With no vertical table, every repeatelement path is kept as is, but it is still checked for
	 * nesting and rewritten onto the item.
	 */
	protected static String buildRepeatPaths(RSBItem item, String originalRepeatPath, final String model) throws RSBException {
		return buildRepeatElements(item, originalRepeatPath, null, null, model);
	}

	/**
	 * Repeatelement attributes on the item take precedence over originalRepeatPath. With a
	 * vertical table, only paths ending in tableName are kept, each extended by vertTableName.
	 * Returns the matched path, or "" when none matched. Example: tableName "orders" and
	 * vertTableName "items.item" turn "/r/orders" into "/r/orders/items/item" and return
	 * "/r/orders".
	 */
	protected static String buildRepeatElements(RSBItem item, String originalRepeatPath, final String tableName, String vertTableName, final String model) throws RSBException {
		
		String repeatPath = "";
		boolean relationalModel = model.toUpperCase().equals(RELATIONAL_MODEL);
		boolean vertical = false;

		if (!StringUtils.isNullOrEmpty(vertTableName)) {
			vertical = true;
			// Dotted vertical table names become XPath steps, e.g. "items.item" becomes
			// "items/item".
			vertTableName = StringUtils.replace(vertTableName, ".", "/");
		}

		int count = item.getAttrCount("repeatelement");

		if (count > 0) {
			// A repeatelement is specified, modify it for vertical if needed

			ArrayList endList = new ArrayList();

			for (int i = 0; i < count; i++) {
				String path = StringUtils.defaultIfEmpty(item.getAttr("repeatelement", i), "");
				
				// A separator at index 0 does not count, so ";x" is treated as a single path.
				if (path.indexOf(repeatSeparator) > 0) {
					String[] paths = StringUtils.split(path, true, repeatSeparator);

					for (int e = 0; e < paths.length; e++) {

						if (vertical) {
							// Split values match only on "/" + tableName, while single values
							// below also accept "." + tableName.
							if (paths[e].endsWith("/" + tableName)) {
								repeatPath = paths[e];
								String outPath = paths[e];
								outPath +=  (!paths[e].endsWith("/")  ? "/" : "") +
										vertTableName;
								endList.add(outPath);
							}

						}
						else
							endList.add(paths[e]);

					}
					
				}
				else {
					
					String itemText = item.getAttr("repeatelement", i);

					if (vertical) {
						if (itemText.endsWith("." + tableName) || itemText.endsWith("/" + tableName)) {
							repeatPath = itemText;
							itemText +=  (!itemText.endsWith("/")  ? "/" : "") +
									vertTableName;
							endList.add(itemText);
						}						
					}
					else
						endList.add(itemText);
					
				}
			
			}

			// The nesting check sees the rewritten paths, so it includes any appended vertical
			// suffix.
			checkNestedXPaths(endList, model);
			
			// Cleared before rewriting because endList can hold fewer entries than the original
			// attributes once vertical filtering drops paths.
			item.clearAttrs("repeatelement");
			
			for (int i = 0; i < endList.size(); i++) {
				item.setAttr("repeatelement", (String) endList.get(i), i);
			}
			
			endList.clear();
			
		}
		else if (!StringUtils.isNullOrEmpty(originalRepeatPath)) {
			// No repeatelement is specified, modify it for vertical if needed

			String[] paths = StringUtils.split(originalRepeatPath, true, repeatSeparator);

			// Here the nesting check runs on the unmodified split paths.
			checkNestedXPathArray(paths, model);

			String myRelPath = "";

			if (vertical) {

				// Find my relative path 
				for (int i = 0; i < paths.length; i++) {
					// The first path ending in "/" + tableName sets both repeatPath and myRelPath.
					// A bare "/" sets only myRelPath, so the method then returns "".
					String reference = paths[i];

					if (reference.endsWith("/" + tableName)) {
						repeatPath = paths[i];
						myRelPath = paths[i] + (!paths[i].endsWith("/") ? "/" : "") + vertTableName;
						break;

					}
					else if (reference.equals("/")) {
						myRelPath = "/" + tableName + "/" + vertTableName;
						break;
					}

				}

			}

			// x counts the attributes written, so the kept paths get contiguous indexes starting
			// at 0.
			int x = 0;
			for (int i = 0; i < paths.length; i++) {
				String itemText = paths[i];

				if (vertical) {
					// If nothing matched, myRelPath is "" and every path starts with it.
					// Non-relational models then keep the unmatched paths unchanged, while the
					// relational model drops every unmatched path longer than one character. A
					// one-character path such as "/" becomes "/tableName/vertTableName".
					if (paths[i].equals(repeatPath))
						itemText += (!paths[i].endsWith("/")  ? "/" : "") + vertTableName;
					else if (relationalModel || !itemText.startsWith(myRelPath)) {

						if (itemText.length() == 1) 
							itemText = "/" + tableName + "/" + vertTableName;
						else
							itemText = null;

					}

				}

				if (itemText != null) {
					item.setAttr("repeatelement", itemText, x);
					x++;	
				}

			}

			// Only reachable with a vertical table when every path was dropped.
			if (x == 0 && !StringUtils.isNullOrEmpty(vertTableName))
				throw new RSBException("XMLGet", "Invalid vertical table specified for the provided XPaths.  The vertical table must start with the last element in the XPath.");
		
		}
	
		return repeatPath;
		
	}

	public void mapColumns(RSBContext context, Object schemaObject, RSBItem schemaItem, RSBCallback callback) throws RSBException {
		mapColumns(context, schemaObject, schemaItem, callback, false);
	}

	public void mapColumns(RSBContext context, Object schemaObject, RSBItem schemaItem, boolean usePaging) throws RSBException {
		mapColumns(context, schemaObject, schemaItem, null, usePaging);
	}

	/**
	 * schemaObject must be a ResultCollector or an RSBItem[]; anything else throws. Each column is written
	 * to exactly one of three lists: delimited, aggregate or element map. The choice depends on
	 * its valueformat.
	 */
	protected void mapColumns(RSBContext context, Object schemaObject, RSBItem schemaItem, RSBCallback callback, boolean usePaging) throws RSBException {
		ResultCollector schemaRowSet = null;
		RSBItem[] schemaArray = null;

		if (schemaObject instanceof ResultCollector) {
			schemaRowSet = (ResultCollector)schemaObject;
		}
		else if (schemaObject instanceof RSBItem[]) {
			schemaArray = (RSBItem[])schemaObject;
		}
		else throw new RSBException("XMLProviderOps", "Invalid Schema Object Specified.");

		// Copies each non-empty value read under "RepeatElement" to "repeatelement" at the same
		// index.
		for (int i = 0; i < schemaItem.getAttrCount("RepeatElement"); i++) {
			String redundantRepeatPath = StringUtils.defaultIfEmpty(schemaItem.getAttr("RepeatElement", i), "");

			if (!StringUtils.isNullOrEmpty(redundantRepeatPath))
				schemaItem.setAttr("repeatelement", redundantRepeatPath, i);
		}

		// The first repeat element with a trailing slash; an empty value becomes "/".
		String pathRoot = StringUtils.defaultIfEmpty(schemaItem.getAttr("RepeatElement", 0), "");

		// If the last character is not /, then add it 
		if (!pathRoot.endsWith("/"))
			pathRoot = pathRoot + "/";
		
		for(int i = 0; i < schemaItem.getAttrCount("SubRepeatElement"); i++) {
			String subRepeat = StringUtils.defaultIfEmpty(schemaItem.getAttr("SubRepeatElement", i), "");
			if (!StringUtils.isNullOrEmpty(subRepeat)) {
				// Drops one trailing slash, e.g. "/r/sub/" becomes "/r/sub". Each value is stored
				// under a 1-based subrepeatelement# name.
				if (subRepeat.lastIndexOf("/") == subRepeat.length() - 1)
					subRepeat = subRepeat.substring(0, subRepeat.length() - 1);
			}

			schemaItem.setAttr("subrepeatelement#" + String.valueOf(i + 1), subRepeat);
		}
		
		Hashtable aggregateHashTable = new Hashtable();
		int rowCount = 0;

		if (schemaRowSet != null)
			rowCount = schemaRowSet.getColumnCount();
		else
			rowCount = schemaArray.length;

		for (int i = 0; i < rowCount; i++) {
			
			String xPath = "";
			if (schemaRowSet != null)
				xPath = StringUtils.defaultIfEmpty(schemaRowSet.getColumnAttr(i, "other:xPath"), "");
			else
				xPath = StringUtils.defaultIfEmpty(schemaArray[i].getAttr("other:xPath"), "");

			String name = "";

			if (schemaRowSet != null)
				name = schemaRowSet.getColumnName(i);
			else {
				name = schemaArray[i].getAttr("columnname");
				
				if (name == null) 
					name = schemaArray[i].getAttr("info:name");
			}

			// A leading "{param}" is replaced by the schemaItem attribute of that name. Example:
			// "{base}/@id" with base "/r/x" becomes "/r/x/@id", and a bare "{base}" becomes
			// "/r/x/" plus the column name. When the attribute is empty, the literal "{...}" text
			// stays.
			if (xPath.length() > 0) {

				int bracketPos = xPath.indexOf('{');
				int bracketPos2 = xPath.indexOf('}');

				if (bracketPos == 0 && bracketPos < bracketPos2) {
					String paramName = xPath.substring(bracketPos + 1, bracketPos2);
					String paramPath = schemaItem.getAttr(paramName);

					if (!StringUtils.isNullOrEmpty(paramPath)) {

						if (bracketPos2 != xPath.length() - 1) {
							// Subattribute is specified, so use it as the xPath
							xPath = paramPath + xPath.substring(bracketPos2 + 1);
						}
						else {
							String myPath = paramPath;

							// If the last character is not /, then add it 
							if (!myPath.endsWith("/"))
								myPath = myPath + "/";

							xPath = myPath + name;

						}

					}

				}
				else if (xPath.charAt(0) == '@') {
					// Attaches directly to the repeat element without a slash: pathRoot "/r/row/"
					// and "@id" give "/r/row@id".
					xPath = pathRoot.substring(0, pathRoot.length() - 1) + xPath;
				}
				else if (xPath.charAt(0) != '/') {
					// A relative path is joined under the repeat element, e.g. "a/b" becomes
					// "/r/row/a/b"; an absolute path is kept.
					xPath = pathRoot + xPath;
				}
					
			}
			else {
				xPath = pathRoot + name;
			}

			String valueFormat = "";

			if (schemaRowSet != null)
				valueFormat = StringUtils.defaultIfEmpty(schemaRowSet.getColumnAttr(i, "other:valueformat"), "").toLowerCase();
			else
				valueFormat = StringUtils.defaultIfEmpty(schemaArray[i].getAttr("other:valueformat"),"").toLowerCase();

			// Only this method routes delimited columns separately; mapColumnsWithVectors puts
			// them in its element map.
			if (valueFormat.equals("delimited")) {
				// delimiter case
				schemaItem.setAttr("delimitedpath#", xPath);
				schemaItem.setAttr("delimitedname#", name);
			}
			else if(valueFormat.equals("aggregate")) {
				//build aggregate path and aggregate name attrs
				String aggregatePath = xPath;
				// Trims at the first '[' only when it is past index 0, e.g. "/r/a[2]/b" becomes
				// "/r/a".
				if(xPath.indexOf('[') > 0)
					aggregatePath = aggregatePath.substring(0, xPath.indexOf('['));	
				
				// Columns sharing a trimmed aggregate path are recorded once, so later ones add no
				// aggregatename.
				if(!aggregateHashTable.containsKey(aggregatePath)){					
					aggregateHashTable.put(aggregatePath, "");
					schemaItem.setAttr("aggregatepath#", aggregatePath);
					schemaItem.setAttr("aggregatename#", name);
				}
				
				
			}
			else {
				// regular element case
				schemaItem.setAttr("elementmappath#", xPath);
				schemaItem.setAttr("elementmapname#", name);
			}			
			
			
		}

		// Schema attributes and change tracking apply only to ResultCollector schemas.
		if (schemaRowSet != null) {
			
			// Reads the query from the context here rather than from the query field.
			BuilderHelper.applyQuery((QueryRequest) context.getObject("query"), schemaRowSet, schemaItem);
			
			if (trackChanges) {
				
				if (changeTracker == null)
					changeTracker = new PagerHelper(schemaItem,context);
					
				changeTracker.setPagingParams(schemaItem,context);
					
			}			
			
		}

		// Without paging, XmlGetOperation3 runs once and feeds the callback. With paging, the
		// callback is unused and results flow through the iterator instead.
		if (!usePaging) {
			context.call(new XmlGetOperation3(), schemaItem, callback);
		}
		else {

			// Shadows the field and comes from the context, so this path does not depend on init.
			ConnectionProperties connection = (ConnectionProperties) context.getObject("connection");
			
			RSBIterator iterator = context.iterate(new XmlGetOperation3(), schemaItem);
	        iterator.setOverflowPolicy(1);
	        iterator.setTimeout(connection.getInt("timeout", 60));
	        // The queue holds five pages' worth of rows; the default page size of 1000 gives 5000.
	        iterator.setQueueSize(connection.getInt("pagesize", 1000) * 5); 
	        
	        ObjectRegistry stateStore = (ObjectRegistry)context.getObject("statestore");
	        CachedState cachedState = new CachedState();
	        cachedState.iterator = iterator;
	        // Cached under the item's iteratorid before any push, so pushPages can remove it if a
	        // server error occurs.
	        stateStore.put(schemaItem.getAttr("iteratorid"), cachedState);
	        pushPages(context, schemaItem, iterator, stateStore);		
		}

	}
	
	/**
	 * Routes to the vector-based mapper with no nested table rows and no callback.
	 */
	public void mapColumns(RSBContext context, Object schemaObject, RSBItem schemaItem) throws RSBException {
		mapColumnsWithoutVectors(context, schemaObject, schemaItem, null);
	}

	public void mapColumnsWithoutVectors(RSBContext context, Object schemaObject, RSBItem schemaItem, RSBCallback callback) throws RSBException {
		mapColumnsWithVectors(context, null, schemaObject, schemaItem, callback);
	}

	public void mapColumnsWithVectors(RSBContext context, Vector<String> nestedTableRows, Object schemaObject, RSBItem schemaItem, RSBCallback callback) throws RSBException {
		mapColumnsWithVectors(context, nestedTableRows, schemaObject, schemaItem, callback, false);
	}

	/**
	 * Unlike mapColumns, this method has no delimited branch, does not treat '@' specially, keys
	 * aggregates on the full xpath, and flags DECIMAL columns as currency. Non-aggregate columns
	 * are collected by lower-case name, so a later column whose name differs only in case
	 * overwrites the earlier path.
	 */
	public void mapColumnsWithVectors(RSBContext context, Vector<String> nestedTableRows, Object schemaObject, RSBItem schemaItem, RSBCallback callback, boolean usePaging) throws RSBException {
		ResultCollector schemaRowSet = null;
		RSBItem[] schemaDocArray = null;

		if (schemaObject instanceof ResultCollector) {
			schemaRowSet = (ResultCollector)schemaObject;
		}
		else if (schemaObject instanceof RSBItem[]) {
			schemaDocArray = (RSBItem[])schemaObject;
		}
		else throw new RSBException("XMLProviderOps", "Invalid Schema Object Specified.");

		// Prepare the RepeatElement struct
		for (int i = 0; i < schemaItem.getAttrCount("RepeatElement"); i++) {
			String redundantRepeatPath = StringUtils.defaultIfEmpty(schemaItem.getAttr("RepeatElement", i), "");

			if (!StringUtils.isNullOrEmpty(redundantRepeatPath))
				schemaItem.setAttr("repeatelement", redundantRepeatPath, i);
		}

		// Kept unmodified; addCharacter decides whether a slash is inserted. An empty repeat path
		// therefore gives "/name".
		String repeatPath = StringUtils.defaultIfEmpty(schemaItem.getAttr("RepeatElement", 0), "");
		
		// If the last character is not /, then add it 
		boolean addCharacter = !repeatPath.endsWith("/");
		
		// loop index
		int i = 0; 
		int numberSchemaElements = 0;
		
		if (schemaRowSet != null)
			numberSchemaElements = schemaRowSet.getColumnCount();
		else
			numberSchemaElements = schemaDocArray.length;
		
		// Element paths keyed by lower-case column name
		Hashtable finalElements = new Hashtable();
		
		Hashtable aggregateHashTable = new Hashtable();

		for (i = 0; i < numberSchemaElements; i++)
		{
			
			String xpath = "";
			if (schemaRowSet != null)
				xpath = StringUtils.defaultIfEmpty(schemaRowSet.getColumnAttr(i, "other:xPath"), "");
			else
				xpath = StringUtils.defaultIfEmpty(schemaDocArray[i].getAttr("other:xPath"), "");

			String name = "";
			String valueFormat = "";

			if (schemaRowSet != null) {
				name = schemaRowSet.getColumnName(i);
				valueFormat = StringUtils.defaultIfEmpty(schemaRowSet.getColumnAttr(i, "other:valueformat"), "").toLowerCase();
			}
			else {
				name = schemaDocArray[i].getAttr("columnname");
				
				if (name == null) {
					name = schemaDocArray[i].getAttr("info:name");
				}
				
				valueFormat = StringUtils.defaultIfEmpty(schemaDocArray[i].getAttr("other:valueformat"), "").toLowerCase();
			}

			boolean currencyType = false;

			// Type code 3 marks a currency column
			if (schemaRowSet != null)
				currencyType = schemaRowSet.getColumnType(name) == Types.DECIMAL;
			else 
				currencyType = SqlTypes.getTypeCode(StringUtils.defaultIfEmpty(schemaDocArray[i].getAttr("datatypename"), "varchar")) == Types.DECIMAL;

			if (currencyType) 
				schemaItem.setAttr("currencyname#", name);

			if (xpath.length() > 0) {

				int bracketPos = xpath.indexOf('{');
				int bracketPos2 = xpath.indexOf('}');

				if (bracketPos == 0 && bracketPos < bracketPos2) {
					String paramName = xpath.substring(bracketPos + 1, bracketPos2);
					String paramPath = schemaItem.getAttr(paramName);

					if (!StringUtils.isNullOrEmpty(paramPath)) {

						if (bracketPos2 != xpath.length() - 1) {
							// Subattribute is specified, so use it as the xpath
							xpath = paramPath + xpath.substring(bracketPos2 + 1);
						}
						else {
							String myPath = paramPath;

							// If the last character is not /, then add it 
							if (!myPath.endsWith("/"))
								myPath = myPath + "/";

							xpath = myPath + name;

						}

					}
				}
				else if (!xpath.startsWith("/")) {
					// With repeatPath "/r/row", "a/b" becomes "/r/row/a/b" and "@id" becomes
					// "/r/row/@id".
					xpath = repeatPath + (addCharacter ? "/" : "") + xpath;
				}

			}
			else {
				xpath =  repeatPath + (addCharacter ? "/" : "") + name;
			}
			
			if (valueFormat.equals("aggregate")) {
				if (!aggregateHashTable.containsKey(xpath)) {

					aggregateHashTable.put(xpath, "");
					schemaItem.setAttr("aggregatepath#", xpath);
					schemaItem.setAttr("aggregatename#", name);

				}
			}
			else {
				finalElements.put(name.toLowerCase(), xpath);
			}
			
			// check nested table paths
			if (nestedTableRows != null) {
				for(Enumeration nestedElements = nestedTableRows.elements(); nestedElements.hasMoreElements(); ) {
					String nestedElement = (String)nestedElements.nextElement();
					if(!nestedElement.startsWith(name + "."))				
						continue;
					if(finalElements.containsKey(nestedElement))
						continue;
					
					String nestedPath = xpath;
					
					String[] nestedElementJusts = StringUtils.split(nestedElement, true, ".");
					// j starts at 1 because the column-name part is already in xpath; numeric
					// parts become positional predicates.
					for(int j=1; j < nestedElementJusts.length; j++) {
						if (StringUtils.isNumeric(nestedElementJusts[j])) {
							nestedPath += "[" + nestedElementJusts[j] + "]";
						}
						else {
							nestedPath += "/" + nestedElementJusts[j];
						}
					}
					finalElements.put(nestedElement.toLowerCase(), nestedPath);
					
				}
			}
		}
		
		// put the final results into the item
		Enumeration e = finalElements.keys();
		
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			schemaItem.setAttr("elementmappath#", (String)finalElements.get(key));
			schemaItem.setAttr("elementmapname#", key);		
		}
		
		
		if (schemaRowSet != null) {
			
			// Uses the query field, so init must have run.
			BuilderHelper.applyQuery(query, schemaRowSet, schemaItem);
			
			if (trackChanges) {
				
				if (changeTracker == null)
					changeTracker = new PagerHelper(schemaItem, query);
					
				changeTracker.setPagingParams(schemaItem,context);
			}
			
		}

		if (!usePaging) {
			
			context.call(new XmlGetOperation4(), schemaItem, callback);
		
		}
		else {

			// The operation is kept in the cached state alongside its iterator.
			XmlGetOperation4 operationCall = new XmlGetOperation4();
			RSBIterator iterator = context.iterate(operationCall, schemaItem);
	
	        iterator.setOverflowPolicy(1);
	        iterator.setTimeout(connection.getInt("timeout", 60));
	        iterator.setQueueSize(connection.getInt("pagesize", 1000) * 5);
	        
	        ObjectRegistry stateStore = (ObjectRegistry)context.getObject("statestore");
	        CachedState cachedState = new CachedState();
	        cachedState.iterator = iterator;
	        cachedState.operation = operationCall;
	        
	        stateStore.put(schemaItem.getAttr("iteratorid"), cachedState);
	        pushPages(context, schemaItem, iterator, stateStore);
		
		}
		
	}

	/**
	 * Without a state store, errors are rethrown and no cached state is cleared.
	 */
	public static void pushPages(RSBContext context, RSBItem schemaItem, RSBIterator iterator) throws RSBException {
		pushPages(context, schemaItem, iterator, null);
	}

	/**
	 * Pushes pages until the iterator is exhausted or the item's pagesize count is reached
	 * (default 1000). On an RSBException it walks the cause chain and removes the cached state
	 * only when a server exception is found. The original exception is always rethrown, even if
	 * the removal fails.
	 */
	public static void pushPages(RSBContext context, RSBItem schemaItem, RSBIterator iterator, ObjectRegistry stateStore) throws RSBException {
		int pagesPushed = 0;

		try {
			// Keep looping while there are more items to process, and while we can still push more pages
			while (iterator.hasNext() && pagesPushed < StringUtils.toInt(schemaItem.getAttr("pagesize"), 1000)) {
				pagesPushed++;
				iterator.push(context);
			}

		}
		catch (RSBException e) {

			try {

				if (stateStore != null) {
					Throwable cause = e.getCause();
					boolean serverException = false;

					while (cause != null) {
						if (cause instanceof SharePointServerException) {
							serverException = true;
							break;
						}
						else
							cause = cause.getCause();
					}
					
					// Clear state if we had an exception from the API
					if (serverException)
						stateStore.remove(schemaItem.getAttr("iteratorid"));

				}

			}
			catch (Exception ex) {
				// Failures while clearing the state are ignored
			}

			throw e;
		}

	}

	/**
	 * Any failure, including a missing connection, is rethrown as an RSBException carrying only
	 * the message.
	 */
	public void clearStateTable() throws RSBException {

		try {
			
			TableStore theTable = connection.getTableStore();
			theTable.dropTable(errorInfoKey);

		}
		catch (Exception ex) {
			throw new RSBException("", ex.getMessage());
		}	

	}

	/**
	 * The table is always dropped first, even when operationCall is null or nothing failed.
	 * Otherwise two VARCHAR(2000) columns are created and one row is written per failed URI,
	 * pairing index i of getFailedUris with index i of getFailureMessages. Every exception is
	 * rewrapped with its message.
	 */
	public void writeStateTable(XmlGetOperation4 operationCall) throws RSBException {

		try {

			// Clear it if it already exists
			clearStateTable();
			
			if (operationCall == null)
				return;

			if ((operationCall.getFailedUris() == null) || (operationCall.getFailedUris().size() == 0))
				return;

			TableStore targetTable = connection.getTableStore();

			// Create the error info table
			ColumnInfo[] infoColumns = new ColumnInfo[2];
			infoColumns[0] = new ColumnInfo(URI_COLUMN, Types.VARCHAR, 2000);
			infoColumns[1] = new ColumnInfo(DESCRIPTION_COLUMN, Types.VARCHAR, 2000);

			targetTable.createTable(errorInfoKey, infoColumns);

			// Write the failed uris to the table
			for (int i = 0; i <operationCall.getFailedUris().size(); i++) {
				Vector row = new Vector();
				row.add(operationCall.getFailedUris().get(i));
				row.add(operationCall.getFailureMessages().get(i));

				targetTable.insertRow(errorInfoKey, row);
			}

		}
		catch (Exception ex) {
			throw new RSBException("", ex.getMessage());
		}

	}

}
