/*
 * Runs a JSON data request for the current item in one of two modes, chosen by the item's
 * BackwardsCompatibilityMode attribute: a streaming path that calls JsonGetOperation, and a
 * buffered path that calls JsonTableOperation. Both paths derive a cache key from the context and
 * item. If the state store already holds an iterator under that key and paging callbacks are off,
 * they pump the next page of rows from it instead of running again. Otherwise they set item
 * attributes such as repeat elements, push mode and table paths, then either call the inner
 * operation (no query) or build schema mappings (schema query or row query). The inner operation
 * hands items back through fireItem, which pushes them to the output and, for requests that return
 * no rows, adds an affected-rows value.
 */
package NorriTix;

import java.util.ArrayList;
import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class JsonGetOperation2 extends JsonProviderBase implements RSBCallback, RSBOperation {

    /**
     * Built from the target table's column info on the row-retrieval paths and handed to the
     * mapping builders.
     */
    private ResultCollector resultCollector;
    /**
     * False for non-GET raw requests and for DML. fireItem then adds an affected-rows value to the
     * first pushed item and sets this to true, so that happens only once.
     */
    private boolean returnsRows;
    /**
     * Output column definitions read from the table's .rsb feed during a schema query. Only feed
     * items whose info:type is exactly output are kept, in feed order.
     */
    RSBItem[] columnItems;

    @Override
    public String info() {
        return "";
    }
    
    
    /**
     * Runs the operation, in backwards compatibility mode if the current item
     * asks for it.
     */
    @Override
    public void exec(RSBContext ctx) throws RSBException {
        // Runs before any attribute of item is read below.
        init(ctx);

        // An absent attribute falls back to false, so execBuffered is the default path.
        boolean backwardsCompatibilityMode = StringUtils.toBoolean(item.getAttr("BackwardsCompatibilityMode"), false);

    	if (backwardsCompatibilityMode)
            execStreaming(ctx);
        else
        	execBuffered(ctx);
    }
    
    /**
     * Runs the operation in backwards compatibility mode.
     */
    public void execStreaming(RSBContext ctx) throws RSBException {
        
        // The key names this request's iterator in the state store and is also stored on the item
        // as iteratorid.
        String key = "JSON-" + AppAttributeUtil.getCacheKey(ctx, item);
        item.setAttr("iteratorid", key);
        
        // Paging callbacks default to on only when there is a query that is not SELECT, SELECT
        // INTO or a schema query. For example, an UPDATE defaults to true, while a SELECT or a raw
        // request (query null) defaults to false. An explicit enablepaging attribute overrides the
        // default.
        boolean default_enablepaging = query != null && query.getType() != OperationType.SELECT && query.getType() != OperationType.SELECTINTO && !query.isSchemaQuery();
        this.useCallbacks = StringUtils.toBoolean(item.getAttr("enablepaging"), default_enablepaging);
        
        ObjectRegistry sstore = (ObjectRegistry)ctx.getObject("statestore");
        IteratorHolder ih = (IteratorHolder)sstore.get(key);
        // A stored iterator means an earlier call left rows pending. With callbacks off, the next
        // page of up to pagesize rows (default 1000) is pumped from it, and nothing else in this
        // method runs.
        if (ih != null && ih.iterator != null && !useCallbacks) {
            iterator = ih.iterator;
        
            
        	if (iterator.hasNext())
        		pumpRows(item, StringUtils.toInt(item.getAttr("pagesize"), 1000));
            
        } else {
        	// Fresh-execution path: every call that does not resume an iterator reaches this
        	// point.
        	item.setAttr("usevectoritems", "TRUE");
        	// Keeps any non-empty getallrepeatelementtags value and falls back to FALSE otherwise.
        	item.setAttr("getallrepeatelementtags", StringUtils.defaultIfEmpty(item.getAttr("getallrepeatelementtags"), "FALSE"));
            
            // pushrowsnext is always the inverse of useCallbacks.
            if (useCallbacks)
            	item.setAttr("pushrowsnext", "FALSE");
            else
            	item.setAttr("pushrowsnext", "TRUE");
            
            // indexparentnodes mirrors indexxpathnodes, which counts as true when absent.
            if (StringUtils.toBoolean(item.getAttr("indexxpathnodes"), true)) {
            	item.setAttr("indexparentnodes", "TRUE");
            } else {
            	item.setAttr("indexparentnodes", "FALSE");
            }
            
            // For example, repeatelement values "a;b" and "c" become three values a, b and c at
            // indexes 0 to 2.
            if (item.getAttrCount("repeatelement") > 0) {
            	// a repeatelement value may hold several paths separated by ;
            	// split each of them into separate repeatelement values

            	ArrayList<String> repeatelements = new ArrayList<String>();
            	int eleCount = item.getAttrCount("repeatelement");
            	boolean containsSemiColon = false;
            	for (int r=0; r< eleCount; r++) {
            		// A null value is treated as empty so the search cannot throw. A match only
            		// counts past index 0, so a value whose first separator is at position 0 is
            		// kept whole.
            		if (StringUtils.defaultIfEmpty(item.getAttr("repeatelement", r),"").indexOf(59) > 0) {
            			String[] rs = StringUtils.split(item.getAttr("repeatelement", r),true,";");
            			for (String s : rs)
            				repeatelements.add(s);
            			containsSemiColon = true;
            		} else {
            			repeatelements.add(item.getAttr("repeatelement",r));
            		}
            	}
            	// The values are rewritten only when some value was split. Otherwise the original
            	// values and their indexes are left untouched.
            	if (containsSemiColon) {
            		item.clearAttrs("repeatelement");
            		for (int r=0; r< repeatelements.size(); r++) {
            			item.setAttr("repeatelement", repeatelements.get(r), r);
            		}
            	}
            	repeatelements.clear();
            } else {
            	// otherwise the repeat elements come from the ;-separated jsonpath
            	if (!StringUtils.isNullOrEmpty(item.getAttr("jsonpath"))) {
            		// For example, a jsonpath of "$.a;$.b" yields repeatelement 0 = $.a and
            		// repeatelement 1 = $.b.
            		String[] jsonpaths = StringUtils.split(item.getAttr("jsonpath"),true,";");
            		int ri = 0;
            		for (String s : jsonpaths) {
            			item.setAttr("repeatelement", s,ri);
            			ri++;
            		}
            	}
            }
            
            if (query == null) {
                // native raw mode; a GET returns rows
                returnsRows = StringUtils.defaultIfEmpty(item.getAttr("method"), "GET").equalsIgnoreCase("GET");
                // This operation is passed as the callback, so the inner operation's items come
                // back through fireItem.
                context.call(new JsonGetOperation(), item, this);
            }
            else if (query.isSchemaQuery()) {
                // execute query with no row retrieval
                String tablename = null;
                // Without a target table, the name comes from the query itself.
                if (query.getTarget() == null || query.getTarget().getTable() == null) {
                    tablename = query.getTableName();
                }
                else {
                    tablename = query.getTarget().getTable().getTableName();
                }
                String tablefile = tablename + ".rsb";
                
                if (!StringUtils.isNullOrEmpty(tablefile)) {
                	item.setAttr("@info", "");
                    // The feed for "<table>.rsb" is read with this item as input, and its
                    // output-typed entries become the column list.
                    RSBItem[] rsbItems = context.getFeed(tablefile, item, null);
                    Vector<RSBItem> itemGets = new Vector<RSBItem>();
                    
                    for (RSBItem i : rsbItems) {
                        if (i.getAttr("info:type") != null && i.getAttr("info:type").equals("output")) {
                            itemGets.add(i);
                        }
                    }
                    
                    columnItems = new RSBItem[itemGets.size()];
                    for (int c = 0; c < itemGets.size(); c++) {
                        columnItems[c] = itemGets.get(c);
                    }
                    
                } else {
                    throw new RSBException("JSONProviderError", "Failed to get columns for table.");
                }
                // build appropriate schema mappings
                buildSchemaMappings(context, columnItems, item, this);
                
            }
            else {
                // execute query with row retrieval
                TableRef ref2 = query.getSource().getTable();
                String tablename = ref2.getTableName();
                
                // Use the input URI of the table where one is found.
                if (UriHelper.isRemoteUri(item.getAttr("uri"))) {
                    // A remote uri is replaced by the table's input URI only when one is found;
                    // otherwise the uri stays as given.
                    String inputtableuri =  UriHelper.getInputUri(context, tablename);
                    if (!StringUtils.isNullOrEmpty(inputtableuri)) {
                        item.setAttr("uri", inputtableuri);
                    }
                }
                
                // Column metadata for the source table is looked up through the connection by
                // catalog, schema and table name.
                ColumnInfo[] cols = AppAttributeUtil.getColumns(connection, ref2.getCatalog(), ref2.getSchema(), ref2.getTableName());
                resultCollector = new ResultCollector(cols);
                
                item.setAttr("query:table", ref2.getTableName());
                
                // check if registered action is DML
                boolean dml = query.getType() == OperationType.INSERT
                    || query.getType() == OperationType.UPDATE
                    || query.getType() == OperationType.UPSERT
                    || query.getType() == OperationType.DELETE;
                // Only INSERT, UPDATE, UPSERT and DELETE clear returnsRows; every other query type
                // returns rows.
                returnsRows = !dml;
                
                // build appropriate schema mappings
                buildSchemaMappings(context, resultCollector, item, this);
                
                // For DML, one item carrying @affectedrows "1" is pushed right after the mappings
                // are built; the value is the fixed string 1.
                if (!returnsRows) {
                    context.setOutput("@affectedrows", "1");
                    context.pushItem();
                }
            }
        }
    }
    

    /**
     * Runs the operation.
     */
    public void execBuffered(RSBContext ctx) throws RSBException {
        
        // Derives the same key as execStreaming, so both modes find the same stored iterator.
        String key = "JSON-" + AppAttributeUtil.getCacheKey(ctx, item);
        item.setAttr("iteratorid", key);
        
        boolean default_enablepaging = query != null && query.getType() != OperationType.SELECT && query.getType() != OperationType.SELECTINTO && !query.isSchemaQuery();
        this.useCallbacks = StringUtils.toBoolean(item.getAttr("enablepaging"), default_enablepaging);
        
        ObjectRegistry sstore = (ObjectRegistry)ctx.getObject("statestore");
        IteratorHolder ih = (IteratorHolder)sstore.get(key);
        if (ih != null && ih.iterator != null && !useCallbacks) {
            iterator = ih.iterator;
        
            
        	// When the stored iterator is exhausted, the error info of the JsonTableOperation kept
        	// under "getop" in the state store is written, if that entry and its operation exist.
        	if (iterator.hasNext())
        		pumpRows(item, StringUtils.toInt(item.getAttr("pagesize"), 1000));
        	else {
        		CachedState co = (CachedState)sstore.get("getop");
        		if (co != null && co.operation != null)
        			writeErrorInfo((JsonTableOperation) co.operation);
        	}
            
        } else {
            if (useCallbacks) {
                // use callbacks;
            	item.setAttr("pushrowsnext", "FALSE");
            }
            else {
                // buffer rows in memory
            	item.setAttr("pushrowsnext", "TRUE");
            	// Only in buffered mode, and only when splitSources returns true for the item, are
            	// errors pushed in the result set.
            	if (UriHelper.splitSources(context, item, uriSeparator, wildcardChar)) {
            		item.setAttr("pusherrorsinresultset", "TRUE");
            	}
            }
            
            if (query == null) {
                // native raw mode: the JSONPath gives the repeat elements, and a GET returns rows
                returnsRows = StringUtils.defaultIfEmpty(item.getAttr("method"), "GET").equalsIgnoreCase("GET");
                // Raw mode passes the whole jsonpath as the vertical path, with no source table
                // file and empty parent name and path. The data model defaults to
                // DATA_MODEL_DOCUMENT.
                applyVerticalTable(item, item.getAttr("jsonpath"), null, "", "", StringUtils.defaultIfEmpty(item.getAttr("datamodel"), DATA_MODEL_DOCUMENT));
                context.call(new JsonTableOperation(), item, this);
            }
            else if (query.isSchemaQuery()) {
            	// Unlike the streaming path, existing repeatelement values are never split.
            	// jsonpath fills repeatelement only when none is set.
            	if (item.getAttrCount("repeatelement") == 0 && !StringUtils.isNullOrEmpty(item.getAttr("jsonpath"))) {
            		String[] jsonpaths = StringUtils.split(item.getAttr("jsonpath"),true,";");
            		int ri = 0;
            		for (String s : jsonpaths) {
            			item.setAttr("repeatelement", s,ri);
            			ri++;
            		}
            	}
                // execute query with no row retrieval
                String tablename = null;
                if (query.getTarget() == null || query.getTarget().getTable() == null) {
                    tablename = query.getTableName();
                }
                else {
                    tablename = query.getTarget().getTable().getTableName();
                }
                String tablefile = tablename + ".rsb";
                
                if (!StringUtils.isNullOrEmpty(tablefile)) {
                	item.setAttr("@info", "");
                    RSBItem[] rsbItems = context.getFeed(tablefile, item, null);
                    Vector<RSBItem> itemGets = new Vector<RSBItem>();
                    
                    for (RSBItem i : rsbItems) {
                        if (i.getAttr("info:type") != null && i.getAttr("info:type").equals("output")) {
                            itemGets.add(i);
                        }
                    }
                    
                    columnItems = new RSBItem[itemGets.size()];
                    for (int c = 0; c < itemGets.size(); c++) {
                        columnItems[c] = itemGets.get(c);
                    }
                    
                } else {
                    throw new RSBException("JSONProviderError", "Failed to get columns for table.");
                }
                // build appropriate schema mappings
                buildRelationalMappings(context, columnItems, item, this);
            }
            else {
                // execute query with row retrieval
                TableRef ref2 = query.getSource().getTable();
                item.setAttr("query:table", ref2.getTableName());
                ItemKey key2 = null;
                // A failed attribute lookup is tolerated, leaving key2 null, except in JSONROWS
                // format, which reads key2 below and rethrows as ConnectorException.
                try {
                	key2 = AppAttributeUtil.getTableAttributes(ctx, ref2.getTableName(), true);
                } catch (Exception ex) {
                	if (StringUtils.defaultIfEmpty(item.getAttr("jsonformat"), "JSON").toUpperCase().equals("JSONROWS")) {
                		throw new ConnectorException(ex);
                	}
                }
                
                String dataModel = "DOCUMENT";
                boolean flattening = false;
                // The item's datamodel attribute takes precedence over the connection's DataModel
                // property. Flattening is on only for RELATIONAL in any letter case; for example,
                // "relational" gives true.
                if (!StringUtils.isNullOrEmpty(item.getAttr("datamodel"))) {
                	dataModel = StringUtils.defaultIfEmpty(item.getAttr("datamodel"), "DOCUMENT");
                    flattening = dataModel.toUpperCase().equals("RELATIONAL");
                }
                else {
                	dataModel = StringUtils.defaultIfEmpty(connection.get("DataModel"), "DOCUMENT");
                    flattening = dataModel.toUpperCase().equals("RELATIONAL");
                }

                // Later vertical-table steps may replace this source table file.
                String sourcetablefile = resolveTableName(item, null);
                
                // JSONROWS format takes its four paths from the table attributes and skips all
                // vertical-table handling.
                if (StringUtils.defaultIfEmpty(item.getAttr("jsonformat"), "JSON").toUpperCase().equals("JSONROWS")) {
                	item.setAttr("columnspath", key2.getProperty("columnspath"));
                	item.setAttr("columnnamepath", key2.getProperty("columnnamepath"));
                	item.setAttr("rowspath", key2.getProperty("rowspath"));
                	item.setAttr("rowvaluepath", key2.getProperty("rowvaluepath"));
                	// Without a columnspath, jsonpath entries are read by prefix. For example,
                	// "column:$.c;row:$.r" gives columnspath $.c and rowspath $.r. An unprefixed
                	// entry sets rowspath, and later entries overwrite earlier ones.
                	if (StringUtils.isNullOrEmpty(item.getAttr("columnspath"))) {
                		String[] elements = StringUtils.split(item.getAttr("jsonpath"),true,";");
                		if (elements != null) {
	                		for (String s : elements) {
	                			// Each substring offset equals its prefix length: 7 for "column:",
	                			// 11 for "columnname:", 4 for "row:" and 9 for "rowvalue:".
	                			if (s.startsWith("column:")) {
	                				item.setAttr("columnspath", s.substring(7));
	                			} else if (s.startsWith("columnname:")) {
	                				item.setAttr("columnnamepath", s.substring(11));
	                			} else if (s.startsWith("row:")) {
	                				item.setAttr("rowspath", s.substring(4));
	                			} else if (s.startsWith("rowvalue:")) {
	                				item.setAttr("rowvaluepath", s.substring(9));
	                			} else {
	                				item.setAttr("rowspath", s);
	                			}
	                				
	                		}
                		}
                	}
                	
                } else {
                
                if (flattening) {
                    // check for nested table
                    String parenttablename = "";
                    String vtablename = "";
                    String parenttablepath = "";
                    String vtablesuffix = "";
                    
                    // For example, "orders.items.tags" gives vtablename "tags", parenttablename
                    // "orders", parenttablepath "items.tags" and vtablesuffix "items". For
                    // "orders.items" the suffix stays empty because the first and last dots
                    // coincide. A name starting with its only dot is not split.
                    int x = ref2.getTableName().lastIndexOf('.');
                    
                    if(x > 0) {
                        vtablename = ref2.getTableName().substring(x + 1);
                        int y = ref2.getTableName().indexOf('.');
                        parenttablename = ref2.getTableName().substring(0, y);
                        parenttablepath = ref2.getTableName().substring(y + 1);
                        if (y < x)
                            vtablesuffix = ref2.getTableName().substring(y + 1, x);
                    }
                    String jsonPath = null;
                    String providedParentTablePath = null;
                    String providedParentTableName = null;
                    
                    // Any failure in this block is swallowed and leaves jsonPath and the provided
                    // parent values as they were when it failed.
                    try {
                    	if (!StringUtils.isNullOrEmpty(vtablename)) {
                    		key2 = AppAttributeUtil.getTableAttributes(ctx, vtablename, false);
                    	}
	                    // key2 holds the vertical table's attributes when a vertical name was
	                    // parsed, otherwise the whole table's attributes read earlier.
	                    jsonPath = key2.getProperty("jsonpath");
	                    providedParentTableName = key2.getProperty("parenttablename");
	                    providedParentTablePath = key2.getProperty("parenttablepath");
	                    
	                    if (jsonPath != null) {
	                    	// check if parent table is being referenced directly but jsonPath exists
	                    	if (!StringUtils.isNullOrEmpty(vtablename) && jsonPath.endsWith(vtablename)) {
	                    		// user is trying to modify the nested table information of an existing table.
	                    		// Clear the parent table elements to prevent a nested table definition
	                    		parenttablename = "";
	                    		parenttablepath = "";
	                    	}
	                    }
                    } catch (Exception ex) {
                    }
                    
                    // Creating a nested table takes jsonPath from the parent table's attributes
                    // first, then from the item's jsonpath, and fails when both are empty.
                    if (!StringUtils.isNullOrEmpty(parenttablename) && StringUtils.isNullOrEmpty(jsonPath)) {
                    	// user is trying to create nested table
                    	try {
	                        jsonPath = AppAttributeUtil.getTableAttributes(ctx, parenttablename, false).getProperty("jsonpath");
                    	} catch (Exception ex) {
                    	}
	                    
	                    if (StringUtils.isNullOrEmpty(jsonPath)) {
	                    	jsonPath = item.getAttr("jsonpath");
	                    }
	                    
	                    if (StringUtils.isNullOrEmpty(jsonPath)) {
	                    	throw new RSBException("JSONGet", "Vertically flattening tables defined in RSD files is not permitted.  A JSONPath must be specified to vertically flatten this table.");
	                    }
	                    
	                    sourcetablefile = applyVerticalTable(item, jsonPath, sourcetablefile, parenttablename,
	                                parenttablepath, dataModel);
	                    
	                    if(!StringUtils.isNullOrEmpty(vtablesuffix)) {
	                        item.setAttr("parenttablepath",
	                                sourcetablefile + "." + vtablesuffix);
	                    }
	                    else {
	                        item.setAttr("parenttablepath", sourcetablefile);
	                    }
                    } else {
	                    // Existing-table branch: the provided parent name and path are copied onto
	                    // the item only when non-empty.
	                    if (StringUtils.isNullOrEmpty(jsonPath)) {
	                    	jsonPath = item.getAttr("jsonpath");
	                    }
	                    if (!StringUtils.isNullOrEmpty(providedParentTableName))
	                    	item.setAttr("parenttablename", providedParentTableName);
	                    if (!StringUtils.isNullOrEmpty(providedParentTablePath))
	                    	item.setAttr("parenttablepath", providedParentTablePath);

                        // apply virtual table settings
                        applyVerticalTable(item, jsonPath, sourcetablefile, parenttablename,
                                parenttablepath, dataModel);

                        // The table is the JSONPath that ends in its name, read first (the others
                        // are tables of their own), as its columns are listed.
                        String tablePath = CollectionModes.pathNamed(jsonPath, ref2.getTableName());
                        // Table paths change only when pathNamed finds a path for the table;
                        // otherwise they stay as applyVerticalTable set them.
                        if (tablePath != null)
                            CollectionModes.setTablePaths(item, tablePath, jsonPath);
	                }
                } else {
                    // check for nested table
                    String parenttablename = "";
                    String vtablename = "";
                    
                    // The document model splits at the first dot only. For example,
                    // "orders.items.tags" gives parent "orders" and vtablename "items.tags".
                    int x = ref2.getTableName().indexOf('.');
                    if (x > 0) {
                        parenttablename = ref2.getTableName().substring(0, x);
                        vtablename = ref2.getTableName().substring(x + 1);
                    }
                    
                    // vtExists turns false when reading the parent table's attributes throws.
                    boolean vtExists = true;
                    String jsonPath = null;
                    try {
                    	if (!StringUtils.isNullOrEmpty(parenttablename)) {
                    		key2 = AppAttributeUtil.getTableAttributes(ctx, parenttablename, false);
                    		
                    	}
	                    jsonPath = key2.getProperty("jsonpath");
                    } catch (Exception ex) {
                    	vtExists = false;
                    }
                    
                    if (StringUtils.isNullOrEmpty(jsonPath)) {
                    	jsonPath = item.getAttr("jsonpath");
                    }
                    
                    // A dotted name without any jsonPath fails in both cases. The message depends
                    // on whether the parent lookup failed (invalid vertical table) or succeeded
                    // (RSD-defined table).
                    if (!StringUtils.isNullOrEmpty(parenttablename) && !vtExists && StringUtils.isNullOrEmpty(jsonPath)) {
                        throw new RSBException("JSONGet", "Invalid vertical table specified for the provided "
                                + "JSONPaths.  The vertical table must start with the last element in the JSONPath.");
                    } else if (!StringUtils.isNullOrEmpty(parenttablename) && StringUtils.isNullOrEmpty(jsonPath)) {
                    	throw new RSBException("JSONGet", "Vertically flattening tables defined in RSD files is not permitted.  A JSONPath must be specified to vertically flatten this table.");
                    }

                    // apply virtual table settings
                    applyVerticalTable(item, jsonPath, sourcetablefile, parenttablename,
                            vtablename, dataModel);
                }
                }

                // Collect the dotted column names of the select list
                Vector<String> cols = new Vector<String>();
                
                // Only dotted select-list names of a SELECT are collected; a name that starts with
                // a dot is skipped, and so is an item without a name (a constant).
                if (query.getType() == OperationType.SELECT) {
                    SelectListSource src = (SelectListSource)query.getSelectList();
                    for (BaseNamedItem e : src.getItems()) {
                        if (e.getName() != null && e.getName().indexOf('.') > 0) {
                        	cols.add(e.getName());
                        }
                    }
                }

                // The result collector is built from the source table's columns, fetched by
                // catalog, schema and name.
                ColumnInfo[] colinfo = AppAttributeUtil.getColumns(connection, ref2.getCatalog(), ref2.getSchema(), ref2.getTableName());
                resultCollector = new ResultCollector(colinfo);
                
                // check if registered action is DML
                boolean dml = query.getType() == OperationType.INSERT
                    || query.getType() == OperationType.UPDATE
                    || query.getType() == OperationType.UPSERT
                    || query.getType() == OperationType.DELETE;
                // Same rule as the streaming path: only the four DML types suppress rows.
                returnsRows = !dml;
                
                // build appropriate schema mappings
                buildMappingsWithVector(context, cols, resultCollector, item, this);

                if (!returnsRows) {
                    context.setOutput("@affectedrows", "1");
                    context.pushItem();
                }
            }
        }
    }
    
    /**
     * Receives an item from the inner operation and pushes it to the output.
     */
    @Override
    public void fireItem(RSBItem rsbItem) throws RSBException {
        // With callbacks on, items that resultBuilder accepts are also added to it. The item is
        // still pushed at the end.
        if (useCallbacks && resultBuilder != null && resultBuilder.accepts(rsbItem))
            resultBuilder.add(rsbItem);
        
        // The first item of a non-row request lacking @affectedrows is saved in newItem, and an
        // output with @affectedrows "1" is pushed. The saved attributes are then copied onto the
        // output item, so the final push carries them. Setting returnsRows to true limits this to
        // one item.
        if (!returnsRows) {
            if (StringUtils.isNullOrEmpty(rsbItem.getAttr("@affectedrows"))) {
                RSBItem newItem = context.createItem();
                
                // The copy keeps the vector-item setting of the incoming item.
                if (rsbItem.isVectorItem()) {
                    newItem.useVectorItem(true);
                }
                StringUtils.copyAttributes(rsbItem, newItem, false);
                context.setOutput("@affectedrows", "1");
                context.pushItem();

                StringUtils.copyAttributes(newItem, context.getOutputItem(), false);
            }
            returnsRows = true;
        }

        // Every call ends in this push, so the first item of a non-row request produces two
        // pushes.
        context.pushItem();
    }
}
