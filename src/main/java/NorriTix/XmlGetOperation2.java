/*
 * Runs an XML read or write as an RSBOperation and is also its own RSBCallback, passing itself to
 * the calls it starts. exec calls init and then chooses execStandard or execBackwardCompatible
 * from the BackwardsCompatibilityMode attribute. Both look for a cached iterator in the context's
 * statestore under an id built from the item. When one is present and change tracking is off, they
 * push its next pages instead of reading again. Otherwise they set the item attributes that steer
 * the read and hand off to a nested XmlGetOperation4, to the procedure's output columns or to the
 * table's columns.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 *  The XmlGetOperation implements the RSBOperation interface and is the software responsible executing XML
 *  retrievals.
 */
public class XmlGetOperation2 extends BaseOperation2 implements RSBCallback, RSBOperation
{
    /**
     * Set before a read: false for a query-less call whose method is not GET and for INSERT,
     * UPDATE, UPSERT and DELETE queries. fireItem turns it true after the first item, so only one
     * item gets the affected-rows treatment.
     */
    private boolean readOnly;
    /**
     * Columns of the queried table; when non-null, addAggregateAttrs scans these columns instead
     * of rows.
     */
    private ResultCollector rowSet;
    /**
     * Output-type items from a procedure's feed, read by addAggregateAttrs when rowSet is null.
     */
    RSBItem[] rows;

    /**
     *  Executes the standard XMLGet commands.
     *
     *  @param context The RSBContext for the XMLGet operation.
     *  @exception rssbus.RSBException
     */
    public void execStandard(RSBContext context) throws RSBException
    {
        String schemaName;
        String dataModel;
        boolean readOnly1;
        CachedState cachedState;

        // Stored on the item as iteratorid and used below as the statestore key, so both refer to
        // one cached state.
        final String iteratorId = "XML-" + AppAttributeUtil.getCacheKey(context, item);

        item.setAttr("iteratorid", iteratorId);

        // True only for a query that is neither SELECT, SELECTINTO nor a procedure call, for
        // example an UPDATE; with no query it is false.
        boolean defaultPaging = (this.query !=null && 
        		this.query.getType()!= OperationType.SELECT && 
        		this.query.getType()!= OperationType.SELECTINTO && 
        		!this.query.isProcedureCall());
        // An enablepaging attribute overrides that default. The result decides whether a cached
        // iterator is resumed and whether rows are pushed next.
        this.trackChanges = StringUtils.toBoolean(item.getAttr("enablepaging"), defaultPaging);

        ObjectRegistry stateStore = (ObjectRegistry) context.getObject("statestore");
       
        //get the stateobject with the iterator. 
        cachedState = (CachedState) stateStore.get(iteratorId);
        
        // If there is no cached state, iterator is left null and a fresh read starts below.
        if (cachedState != null)
        	this.iterator = cachedState.iterator;
        else
        	this.iterator = null;
        
        // A cached iterator is resumed only while change tracking is off; while tracking, a fresh
        // read runs even if state is cached.
        if(this.iterator != null && !this.trackChanges)
        {
        	if (this.iterator.hasNext())
        		pushPages(this.context, item, this.iterator);
        	else
        	{
        		// An exhausted iterator is ended, and the cached operation writes its state table
        		// if one is present; the cast requires that operation to be an XmlGetOperation4.
        		this.iterator.end();
        		XmlGetOperation4 operation = (XmlGetOperation4) cachedState.operation;
        		if (operation != null)
        			writeStateTable(operation);
        	}
        }
        else
        {	
	        if (this.trackChanges)
	        	item.setAttr("pushrowsnext","FALSE");
	        else
	        {
	        	item.setAttr("pushrowsnext","TRUE");
	        	// pusherrorsinresultset is set only when splitSources returns true.
	        	if (UriHelper.splitSources(this.context, item, this.uriSeparator, this.wildcardChar))
	        		item.setAttr("pusherrorsinresultset", "TRUE");
	        }
	
	        // Without a query, a plain XmlGetOperation4 reads the document: the XPath gives the
	        // repeat elements, and a GET returns rows.
	        if (this.query == null)
	        {
	            // The method defaults to GET and is compared without regard to case, so a missing
	            // method makes readOnly true and POST makes it false.
	            readOnly = StringUtils.defaultIfEmpty(item.getAttr("method"), "GET").equalsIgnoreCase("GET");
	            buildRepeatPaths(item, item.getAttr("xpath"), StringUtils.defaultIfEmpty(item.getAttr("datamodel"), DOCUMENT_MODEL));
	            this.context.call(new XmlGetOperation4(), item, this);
	        }
	        else if (this.query.isProcedureCall())
	        {
	            // xpath is split on semicolons only when no repeatelement values exist. Element i
	            // goes to index i, so "/a/b;/a/c" fills indexes 0 and 1.
	            if (item.getAttrCount("repeatelement") == 0 && !StringUtils.isNullOrEmpty(item.getAttr("xpath")))
	            {
	            	String [] elements = StringUtils.split(item.getAttr("xpath"),true,";");
	            	
	            	for (int i=0;i<elements.length;i++)
	            		item.setAttr("repeatelement",elements[i],i);
	            }

	            // If this is a procedure call, get the procedure's RSB
	
	            if (this.query.getProcedure() != null && this.query.getProcedure().getTable() != null)
	            {
	                // The procedure's table name, when present, names the .rsb feed; otherwise the
	                // query's own name does, so GetOrders gives GetOrders.rsb.
	                schemaName = this.query.getProcedure().getTable().getTableName();
	            }
	            else
	            {
	                schemaName = this.query.getName();
	            }
	
	            String rsbFileName = schemaName + ".rsb";
	
	
	            if (StringUtils.isNullOrEmpty(rsbFileName))
	                throw new RSBException("XMLProviderError", "Failed to get columns for table.");
	
	            item.setAttr("@info", "");
	
	            RSBItem[] featureItems = this.context.getFeed(rsbFileName, item, null);
	
	            Vector outputItems = new Vector();
	            // Only items whose info:type is exactly output are kept; an item with no info:type
	            // is skipped rather than treated as an error.
	            for (int idx = 0; idx < featureItems.length; idx++)
	            {
	                if (featureItems[idx].getAttr("info:type") != null && featureItems[idx].getAttr("info:type").equals("output"))
	                {
	                    outputItems.add(featureItems[idx]);
	                }
	            }
	
	            // The kept items are copied into rows, the field that addAggregateAttrs and
	            // mapColumns read.
	            rows = new RSBItem[outputItems.size()];
	            for (int idx = 0; idx < outputItems.size(); idx++)
	            {
	                rows[idx] = (RSBItem) outputItems.get(idx);
	            }
	
	            // addAggregateAttrs prefers rowSet when it is non-null, so rows are scanned here
	            // only while no earlier run of this object has set rowSet.
	            addAggregateAttrs(item);
	
	            mapColumns(this.context, this.rows, item, this, !this.trackChanges);
	        }
	        else
	        {
	            // A datamodel on the item takes precedence over the connection's DataModel, which
	            // defaults to DOCUMENT_MODEL. readOnly1 records whether the chosen model,
	            // uppercased, equals RELATIONAL_MODEL, so it selects the relational branch below
	            // and has nothing to do with write access.
	            if (!StringUtils.isNullOrEmpty(item.getAttr("datamodel")))
	            {
	                dataModel = StringUtils.defaultIfEmpty(item.getAttr("datamodel"), DOCUMENT_MODEL);
	                readOnly1 = dataModel.toUpperCase().equals(RELATIONAL_MODEL);
	            }
	            else
	            {
	                dataModel = StringUtils.defaultIfEmpty(this.connection.get("DataModel"), DOCUMENT_MODEL);
	                readOnly1 = dataModel.toUpperCase().equals(RELATIONAL_MODEL);
	            }
	
	            TableRef tableRef = this.query.getSource().getTable();
	            item.setAttr("query:table", tableRef.getTableName());
	
	            if (readOnly1)
	            {
	                String columnName = "";
	                String elementName = "";
	                String iteratorXPath = "";
	                String rootXPath = "";
	
	                // Dotted names are split here. For col.a.b, lastPeriod 5 gives elementName b,
	                // firstPeriod 3 gives columnName col and iteratorXPath a.b, and rootXPath is
	                // a. For col.b, rootXPath stays empty. A name with no dot, or whose only dot
	                // comes first, leaves all four empty.
	                int lastPeriod = tableRef.getTableName().lastIndexOf('.');
	
	                if (lastPeriod > 0) //this is a nested table.
	                {
	                    elementName = tableRef.getTableName().substring(lastPeriod + 1);
	
	                    int firstPeriod = tableRef.getTableName().indexOf('.');
	
	                    columnName = tableRef.getTableName().substring(0, firstPeriod);
	                    iteratorXPath = tableRef.getTableName().substring(firstPeriod + 1);
	
	                    if (firstPeriod < lastPeriod)
	                        rootXPath = tableRef.getTableName().substring(firstPeriod + 1, lastPeriod);
	                }
	
	                String xpath = null;
	                String ptp = null;
	                ItemKey ii = null;
	
	                try
	                {
	                    // Attributes are looked up by the element name for a nested table and by
	                    // the full name otherwise; any exception leaves xpath and ptp null.
	                    String tempName = StringUtils.isNullOrEmpty(elementName) ? tableRef.getTableName() : elementName;
	                    ii = AppAttributeUtil.getTableAttributes(context, tempName, true);
	                    xpath = ii.getProperty("xpath");
	                    ptp = ii.getProperty("parenttablepath");
	
	                    // If the xpath found ends in the element name, columnName and
	                    // iteratorXPath are cleared, so the table is handled as not nested in the
	                    // branch below.
	                    if ((xpath != null) &&
	                        (!StringUtils.isNullOrEmpty(elementName)) &&
	                        (xpath.endsWith(elementName))
	                       )
	                    {
	                        columnName = "";
	                        iteratorXPath = "";
	                    }
	                }
	                catch (Exception e)
	                {}
	
	                // A nested name whose own attributes give no xpath falls back to the column's
	                // attributes, then to the item's xpath, and fails if all of them are empty.
	                if ((!StringUtils.isNullOrEmpty(columnName)) && (StringUtils.isNullOrEmpty(xpath)))
	                {
	                    try
	                    {
	                        ii = AppAttributeUtil.getTableAttributes(context, columnName, false);
	                        xpath = ii.getProperty("xpath");
	                    }
	                    catch (Exception e)
	                    {}
	
	                    if (StringUtils.isNullOrEmpty(xpath))
	                        xpath = item.getAttr("xpath");
	
	                    if (StringUtils.isNullOrEmpty(xpath))
	                        throw new RSBException(
	                            "XMLGet",
	                            "Vertically flattening tables defined in RSD files is not permitted.  A XPath must be specified to vertically flatten this table."
	                        );
	
	                    // The returned parent path is extended by rootXPath when that is present:
	                    // parent P with rootXPath a becomes P.a.
	                    String parentXPath = buildRepeatElements(item, xpath, columnName, iteratorXPath, dataModel);
	
	                    item.setAttr(
	                        "parenttablepath",
	                        StringUtils.isNullOrEmpty(rootXPath) ? parentXPath : parentXPath + "." + rootXPath
	                    );
	                }
	                else
	                {
	                    if (StringUtils.isNullOrEmpty(xpath))
	                        xpath = item.getAttr("xpath");
	
	                    // parenttablepath from the table's attributes, if there is one, is copied
	                    // to the item before the repeat elements are built.
	                    if (!StringUtils.isNullOrEmpty(ptp))
	                        item.setAttr("parenttablepath", ptp);
	
	                    buildRepeatElements(item, xpath, columnName, iteratorXPath, dataModel);

	                    // The table is the XPath that ends in its name, read first (the others are
	                    // tables of their own), as its columns are listed.
	                    String tablePath = CollectionModes.pathNamed(xpath, tableRef.getTableName());
	                    // If no path ends in the table name, no table paths are set.
	                    if (tablePath != null)
	                        CollectionModes.setTablePaths(item, tablePath, xpath);
	                }
	            }
	            else
	            {
	                String columnName = "";
	                String iteratorXPath = "";
	
	                // Only the first dot matters here: col.x.y gives columnName col and
	                // iteratorXPath x.y, and a name with no dot or a leading dot leaves both
	                // empty.
	                int firstPeriod = tableRef.getTableName().indexOf('.');
	
	                if (firstPeriod > 0)
	                {
	                    columnName = tableRef.getTableName().substring(0, firstPeriod);
	                    iteratorXPath = tableRef.getTableName().substring(firstPeriod + 1);
	                }
	
	                boolean foundSchema = false;
	                String xpath = null;
	
	                try
	                {
	                    // foundSchema becomes true whenever the lookup and the xpath read do not
	                    // throw, even if xpath comes back empty.
	                    ItemKey ii = AppAttributeUtil.getTableAttributes(context, !StringUtils.isNullOrEmpty(columnName) ? columnName : tableRef.getTableName(), false);
	                    xpath = ii.getProperty("xpath");
	                    foundSchema = true;
	                }
	                catch (Exception e)
	                {}
	
	                if (StringUtils.isNullOrEmpty(xpath))
	                    xpath = item.getAttr("xpath");
	
	                // Both errors need a dotted name and no xpath from either the attributes or
	                // the item. The first is raised when the lookup failed, the second when it
	                // succeeded.
	                if (!StringUtils.isNullOrEmpty(columnName) && (!foundSchema  && (StringUtils.isNullOrEmpty(xpath) )))
	                    throw new RSBException(
	                        "XMLGet",
	                        "Invalid vertical table specified for the provided XPaths.  The vertical table must start with the last element in the XPath."
	                    );
	                else if (!StringUtils.isNullOrEmpty(columnName) && (StringUtils.isNullOrEmpty(xpath)))
	                    throw new RSBException(
	                        "XMLGet",
	                        "Vertically flattening tables defined in RSD files is not permitted.  A XPath must be specified to vertically flatten this table."
	                    );
	
	                buildRepeatElements(item, xpath, columnName, iteratorXPath, dataModel);
	            }
	
	            Vector selectedColumns = new Vector();
	
	            // Only dotted select-list names are collected (an item without a name, a constant,
	            // is not). Other query types pass an empty list.
	            if (this.query.getType() == OperationType.SELECT)
	            {
	                SelectListSource selectListSource = (SelectListSource) this.query.getSelectList();
	
	                BaseNamedItem[] selectListAttrs = selectListSource.getItems();
	
	                for (int idx = 0; idx < selectListAttrs.length; ++idx)
	                {
	                    // indexOf greater than 0 keeps a.b but drops ab and .b.
	                    if (selectListAttrs[idx].getName() != null && selectListAttrs[idx].getName().indexOf('.') > 0)
	                    {
	                        selectedColumns.add(selectListAttrs[idx].getName());
	                    }
	                }
	            }
	
	            ColumnInfo[] ci = AppAttributeUtil.getColumns(
	                this.connection,
	                tableRef.getCatalog(),
	                tableRef.getSchema(),
	                tableRef.getTableName()
	            );
	
	            // rowSet holds the table's column metadata, which addAggregateAttrs and the column
	            // mapping use.
	            rowSet = new ResultCollector(ci);
	
	            // Any of the four write types clears readOnly; SELECT and every other type leave
	            // it true.
	            readOnly = !(
	                    (this.query.getType() == OperationType.INSERT) ||
	                    (this.query.getType() == OperationType.UPDATE) ||
	                    (this.query.getType() == OperationType.UPSERT) ||
	                    (this.query.getType() == OperationType.DELETE)
	                );
	
	            mapColumnsWithVectors(this.context, selectedColumns, rowSet, item, this, !this.trackChanges);
	
	            // fireItem sets readOnly to true on the first item it handles. This block
	            // therefore pushes a lone @affectedrows=1 item only when no item has been handled
	            // by this point.
	            if (!readOnly)
	            {
	                this.context.setOutput("@affectedrows", "1");
	                this.context.pushItem();
	            }
	        }
        }
    } // end execStandard

    /**
     * Variant of execStandard with these differences: an exhausted iterator writes no state table,
     * vector items are always requested, and xpath is split into repeat elements on every path.
     * XmlGetOperation4 is called without building repeat paths, and a table's columns are mapped
     * straight from rowSet.
     */
    public void execBackwardCompatible(RSBContext context) throws RSBException
    {
        String schemaName;
        CachedState cachedState;

        final String iteratorId = "XML-" + AppAttributeUtil.getCacheKey(context, item);

        item.setAttr("iteratorid", iteratorId);

        boolean defaultPaging = this.query != null &&
        	this.query.getType() != OperationType.SELECT &&
        	this.query.getType() != OperationType.SELECTINTO &&
        	!this.query.isProcedureCall();
        this.trackChanges = StringUtils.toBoolean(item.getAttr("enablepaging"), defaultPaging);

        ObjectRegistry stateStore = (ObjectRegistry) context.getObject("statestore");

        //get the stateobject with the iterator.
        cachedState = (CachedState) stateStore.get(iteratorId);

        if (cachedState != null)
            this.iterator = cachedState.iterator;
        else
            this.iterator = null;

        // Same as in execStandard, except that an exhausted iterator is only ended.
        if(this.iterator != null && !this.trackChanges)
        {
        	if (this.iterator.hasNext())
        		pushPages(this.context, item, this.iterator);
            else
            	this.iterator.end();
        }
        else
        {
	        // getallrepeatelementtags keeps any value already on the item and defaults to FALSE.
	        item.setAttr("usevectoritems", "TRUE");
	        item.setAttr("getallrepeatelementtags",
	                StringUtils.defaultIfEmpty(item.getAttr("getallrepeatelementtags"), "FALSE"));

	        if (this.trackChanges)
	            item.setAttr("pushrowsnext","FALSE");
	        else
	            item.setAttr("pushrowsnext","TRUE");

	        // Unlike execStandard, this split also applies to query-less calls and to table
	        // queries, not only to procedure calls.
	        if (item.getAttrCount("repeatelement") == 0 && !StringUtils.isNullOrEmpty(item.getAttr("xpath")))
	        {
	        	String [] elements = StringUtils.split(item.getAttr("xpath"),true,";");

	        	for (int i=0;i<elements.length;i++)
	        		item.setAttr("repeatelement",elements[i],i);
	        }

	        if (this.query == null)
	        {
	            readOnly = StringUtils.defaultIfEmpty(item.getAttr("method"), "GET").equalsIgnoreCase("GET");
	            // No repeat paths are built before XmlGetOperation4 runs here.
	            this.context.call(new XmlGetOperation4(), item, this);
	        }
	        else if (this.query.isProcedureCall())
	        {
	            // If this is a procedure call, get the procedure's RSB

	            if (this.query.getProcedure() != null && this.query.getProcedure().getTable() != null)
	            {
	                schemaName = this.query.getProcedure().getTable().getTableName();
	            }
	            else
	            {
	                schemaName = this.query.getName();
	            }

	            String rsbFileName = schemaName + ".rsb";


	            if (StringUtils.isNullOrEmpty(rsbFileName))
	                throw new RSBException("XMLProviderError", "Failed to get columns for table.");

	            item.setAttr("@info", "");

	            RSBItem[] featureItems = this.context.getFeed(rsbFileName, item, null);

	            Vector outputItems = new Vector();
	            for (int idx = 0; idx < featureItems.length; idx++)
	            {
	                if (featureItems[idx].getAttr("info:type") != null && featureItems[idx].getAttr("info:type").equals("output"))
	                {
	                    outputItems.add(featureItems[idx]);
	                }
	            }

	            rows = new RSBItem[outputItems.size()];
	            for (int idx = 0; idx < outputItems.size(); idx++)
	            {
	                rows[idx] = (RSBItem) outputItems.get(idx);
	            }

	            addAggregateAttrs(item);

	            mapColumns(this.context, this.rows, item, this, !this.trackChanges);
	        }
	        else
	        {
	            TableRef tableRef = this.query.getSource().getTable();
	            String query = tableRef.getTableName();

	            // For a uri that isRemoteUri accepts, the uri is replaced with the input uri
	            // derived from the table name, unless that comes back empty.
	            if(UriHelper.isRemoteUri(item.getAttr("uri")))
	            {
	            	String uriAttr = UriHelper.getInputUri(this.context, query);
	            	
	            	if(!StringUtils.isNullOrEmpty(uriAttr))
	            		item.setAttr("uri", uriAttr);
	            }

	            ColumnInfo[] ci = AppAttributeUtil.getColumns(
	                    this.connection,
	                    tableRef.getCatalog(),
	                    tableRef.getSchema(),
	                    tableRef.getTableName()
	                );

	            rowSet = new ResultCollector(ci);

	            // rowSet was set just above, so aggregate columns are found among the table's
	            // columns here.
	            addAggregateAttrs(item);

	            item.setAttr("query:table", tableRef.getTableName());

	            readOnly = !(
	                (this.query.getType() == OperationType.INSERT) ||
	                (this.query.getType() == OperationType.UPDATE) ||
	                (this.query.getType() == OperationType.UPSERT) ||
	                (this.query.getType() == OperationType.DELETE)
	            );

	            // Maps straight from rowSet, with no list of selected columns.
	            mapColumns(this.context, rowSet , item, this, !this.trackChanges);

	            if (!readOnly)
	            {
	                this.context.setOutput("@affectedrows", "1");
	                this.context.pushItem();
	            }
	        }
        }
    }

    /**
     * For each aggregate column, appends its lowercased other:xPath to splitaggregatepath and its
     * lowercased name to splitaggregatename, in the same order.
     */
    private void addAggregateAttrs(RSBItem item) throws RSBException
    {
        // Counts rowSet's columns when rowSet is set and rows entries otherwise; one pass never
        // mixes the two sources.
        int rowCount = this.rowSet != null ?  this.rowSet.getColumnCount() : this.rows.length;
        for (int idx = 0; idx < rowCount; ++idx)
        {
            String valueFormat =
                    this.rowSet != null ?
                            StringUtils.defaultIfEmpty(this.rowSet.getColumnAttr(idx, "other:valueformat"), "") :
                            StringUtils.defaultIfEmpty(this.rows[idx].getAttr("other:valueformat"), "");

            // The valueformat match ignores case, so Aggregate also qualifies; a missing value
            // becomes empty and does not match.
            if (valueFormat.toLowerCase().equals("aggregate"))
            {
                //we have an aggregate.
                String xPath = null;

                if (this.rowSet != null)
                    xPath = StringUtils.defaultIfEmpty(this.rowSet.getColumnAttr(idx, "other:xPath"), "").toLowerCase();
                else
                    xPath = StringUtils.defaultIfEmpty(this.rows[idx].getAttr("other:xPath"), "").toLowerCase();

                String columnName = "";
                // A rows entry is named by its columnname attribute, falling back to info:name
                // when that is null.
                if (this.rowSet != null)
                    columnName = this.rowSet.getColumnName(idx);
                else if ((columnName = this.rows[idx].getAttr("columnname")) == null)
                    columnName = this.rows[idx].getAttr("info:name");

                item.appendAttr("splitaggregatepath", xPath.toLowerCase());
                item.appendAttr("splitaggregatename", columnName.toLowerCase());
            }
        }
    }

    /**
     *  Executes the XMLGet operation, in backwards compatibility mode when requested.
     *  @param context The RSBContext for the XMLGet operation.
     *  @exception rssbus.RSBException
     */
    @Override
    public void exec(RSBContext context) throws RSBException
    {
        // init runs before item is read. BackwardsCompatibilityMode defaults to false, which
        // selects execStandard.
        init(context);

        if(StringUtils.toBoolean(item.getAttr("BackwardsCompatibilityMode"), false))
        	execBackwardCompatible(context);
        else
        	execStandard(context);
    }

    /**
     * RSBCallback.fireItem() implementation
     *
     * @param feedItem The next RSBItem
     */
    @Override
    public void fireItem(RSBItem feedItem) throws RSBException
    {
        // While tracking, only items the change tracker accepts are added to it; with no tracker
        // nothing is recorded.
        if (this.trackChanges && this.changeTracker != null)
            if (this.changeTracker.accepts(feedItem))
                this.changeTracker.add(feedItem);

        if (!readOnly)
        {
            if (StringUtils.isNullOrEmpty(feedItem.getAttr("@affectedrows")))
            {
                // The fed item's attributes are held in a new item while an @affectedrows=1 item
                // is pushed. They are then copied into the next output item, so the push below
                // carries them. A fed item that already has @affectedrows skips this step.
                RSBItem feedItem1 = this.context.createItem();

                if (feedItem.isVectorItem())
                    feedItem1.useVectorItem(true);

                StringUtils.copyAttributes(feedItem, feedItem1, false);

                this.context.setOutput("@affectedrows", "1");

                this.context.pushItem();

                StringUtils.copyAttributes(feedItem1, this.context.getOutputItem(), false);
            }

            // Later items go straight to the push below.
            readOnly = true;
        }

        // Every call ends with one push of the context's output item.
        this.context.pushItem();
    }

    /**
     *  RSBOperation.info() implementation
     *
     *  @return A string descriptor suitable for the metadata query.
     */
    @Override
    public String info()
    {
        return "";
    }
}
