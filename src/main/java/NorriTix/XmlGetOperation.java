/*
 * Prepares the item for XML column discovery, then calls JsonColumnsOperation with this object as
 * the callback. exec initialises, returns early when the context is inactive, records the
 * connection's catalog and schema, and picks the compatible or the standard path. Both paths set
 * repeatelement and related attributes on the shared item before the call. The standard path reads
 * table definitions to find the XPath and the URI. fireItem then adds the recorded catalog and
 * schema as outputs on each callback before pushing.
 */
package NorriTix;

import rssbus.RSBCallback;
import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class XmlGetOperation extends BaseOperation2 implements RSBCallback, RSBOperation
{
    private ResultCollector session;
    RSBItem[] items;
    String catalogName;
    String schemaName;
    
    @Override
    public String info() {
        return "";
    }
    
    @Override
    public void exec(final RSBContext rsbContext) throws RSBException {
        // Runs first with the given context; everything after it reads this.context,
        // this.connection and this.item.
        this.init(rsbContext);
        if (!AppAttributeUtil.isActive(this.context)) {
            return;
        }
        // Captured here so fireItem can add them to every item reported by the column discovery.
        this.catalogName = this.connection.getCatalog();
        this.schemaName = this.connection.getSchema();
        // The attribute is read as a boolean defaulting to false, so only an explicit true selects
        // the compatible path.
        if (StringUtils.toBoolean(this.item.getAttr("BackwardsCompatibilityMode"), false)) {
            this.runCompatible(rsbContext);
        }
        else {
            this.runStandard(rsbContext);
        }
    }
    
    public void runCompatible(final RSBContext context) throws RSBException {
        // A rowscandepth on the item wins; the connection's value is copied only when the item has
        // none.
        if (StringUtils.isNullOrEmpty(this.item.getAttr("rowscandepth")) && !StringUtils.isNullOrEmpty(this.connection.get("rowscandepth"))) {
            this.item.setAttr("rowscandepth", this.connection.get("rowscandepth"));
        }
        this.item.setAttr("getallrepeatelementtags", "TRUE");
        if (!StringUtils.isNullOrEmpty(this.item.getAttr("xpath"))) {
            int index = 0;
            // Each ';'-separated XPath becomes one indexed repeatelement value. For "/a/b;/a/c",
            // index 0 gets "/a/b" and index 1 gets "/a/c".
            final String[] paths = StringUtils.split(this.item.getAttr("xpath"), true, ";");
            for (int length = paths.length, i = 0; i < length; ++i) {
                this.item.setAttr("repeatelement", paths[i], index);
                ++index;
            }
        }
        // For a remote URI, a table-specific URI is resolved for XML or TXT sources, and it
        // replaces URI only if one was found.
        if (UriHelper.isRemoteUri(this.item.getAttr("uri"))) {
            final String uri = UriHelper.resolveTableUri(this.context, this.item, "XML,TXT", this.context.getInput("tablename"));
            if (!StringUtils.isNullOrEmpty(uri)) {
                this.item.setAttr("URI", uri);
            }
        }
        // Passing this object as the callback routes every discovered item through fireItem.
        this.context.call(new JsonColumnsOperation(), this.item, this);
    }
    
    public void runStandard(final RSBContext rsbContext) throws RSBException {
        // Starts from the item's own discovery URI; a table definition read below can replace it.
        String metadataUri = this.item.getAttr("metadatadiscoveryuri");
        // The data model is relational only when the DataModel setting, upper-cased, equals
        // RELATIONAL_MODEL. An empty setting counts as DOCUMENT_MODEL.
        final boolean relational = StringUtils.defaultIfEmpty(this.connection.get("DataModel"), DOCUMENT_MODEL).toUpperCase().equals(RELATIONAL_MODEL);
        final String tableName = StringUtils.defaultIfEmpty(this.item.getAttr("tablename"), "");
        String xpath = null;
        if (relational) {
            String parentName = "";
            String childName = "";
            String childPath = "";
            String middlePath = "";
            if (relational) {
                // 46 is the '.' character. For "orders.items.detail" this gives child "detail",
                // parent "orders", child path "items.detail" and middle path "items". For
                // "orders.items" the middle path stays empty. A name without a dot, or whose only
                // dot is at position 0, leaves all four empty.
                final int lastDot = tableName.lastIndexOf(46);
                if (lastDot > 0) {
                    childName = tableName.substring(lastDot + 1);
                    final int firstDot = tableName.indexOf(46);
                    parentName = tableName.substring(0, firstDot);
                    childPath = tableName.substring(firstDot + 1);
                    if (firstDot < lastDot) {
                        middlePath = tableName.substring(firstDot + 1, lastDot);
                    }
                }
            }
            boolean found = false;
            try {
                // Reads the table definition for the child name when there is one, otherwise for
                // the full name. Any failure leaves found false and xpath unset.
                final ItemKey attributes = AppAttributeUtil.getTableAttributes(rsbContext, !StringUtils.isNullOrEmpty(childName) ? childName : tableName, false);
                metadataUri = attributes.getProperty("metadatadiscoveryuri");
                StringUtils.toBoolean(attributes.getProperty("pusherrorsinresultset"), false);
                xpath = attributes.getProperty("xpath");
                final String excludePaths = attributes.getProperty("excludepaths");
                attributes.getProperty("parenttablename");
                final String parentTablePath = attributes.getProperty("parenttablepath");
                this.item.setAttr("repeatelement", xpath);
                if (!StringUtils.isNullOrEmpty(excludePaths)) {
                    // Excluded paths are split on repeatSeparator and stored as indexed
                    // excludecolumnpaths values.
                    final String[] paths = StringUtils.split(excludePaths, true, repeatSeparator);
                    for (int i = 0; i < paths.length; ++i) {
                        this.item.setAttr("excludecolumnpaths", paths[i], i);
                    }
                }
                this.item.setAttr("parenttablepath", parentTablePath);
                found = true;
            }
            catch (Exception ex) {}
            // With no XPath from the table definition, a dotted name falls back to the parent
            // table's definition, then to the connection's XPath, and fails when neither supplies
            // one.
            if (StringUtils.isNullOrEmpty(xpath) && !StringUtils.isNullOrEmpty(parentName)) {
                try {
                    final ItemKey parentAttributes = AppAttributeUtil.getTableAttributes(rsbContext, parentName, false);
                    metadataUri = parentAttributes.getProperty("metadatadiscoveryuri");
                    StringUtils.toBoolean(parentAttributes.getProperty("pusherrorsinresultset"), false);
                    xpath = parentAttributes.getProperty("xpath");
                }
                catch (Exception ex2) {}
                if (StringUtils.isNullOrEmpty(xpath)) {
                    xpath = this.item.getAttr("xpath");
                }
                if (StringUtils.isNullOrEmpty(xpath)) {
                    throw new RSBException("XMLGet", "Vertically flattening tables defined in RSD files is not permitted.  A XMLPath must be specified to vertically flatten this table.");
                }
                // The repeat path returned by buildRepeatElements becomes the parent table path,
                // extended by the middle path when there is one. Middle path "items" gives
                // "<repeatPath>.items".
                final String repeatPath = this.buildRepeatElements(this.item, xpath, parentName, childPath, StringUtils.defaultIfEmpty(this.connection.get("DataModel"), DOCUMENT_MODEL));
                this.item.setAttr("parenttablepath", StringUtils.isNullOrEmpty(middlePath) ? repeatPath : (repeatPath + "." + middlePath));
            }
            else if (!found) {
                // Without a table definition, the table is the connection's XPath that ends in
                // its name; when no XPath does, the table cannot be identified. Without an XPath
                // the parser finds the repeat element, as the rows are read.
                xpath = CollectionModes.pathNamed(this.item.getAttr("xpath"), tableName);
                if (xpath == null && !StringUtils.isNullOrEmpty(this.item.getAttr("xpath"))) {
                    throw new RSBException("XMLGet", "Unable to identify table.  Ensure that the table name and XPath are set correctly.");
                }
                if (xpath != null) {
                    CollectionModes.setTablePaths(this.item, xpath, this.item.getAttr("xpath"));
                }
            }
        }
        else {
            String parentName = "";
            String childPath = "";
            // The document model splits at the first dot only: "orders.items.detail" gives parent
            // "orders" and child path "items.detail".
            final int index = tableName.indexOf(46);
            if (index > 0) {
                parentName = tableName.substring(0, index);
                childPath = tableName.substring(index + 1);
            }
            try {
                // Reads the parent's definition when the name is dotted, otherwise the table's
                // own. A failure leaves the XPath to the connection fallback below.
                final ItemKey attributes = AppAttributeUtil.getTableAttributes(rsbContext, !StringUtils.isNullOrEmpty(parentName) ? parentName : tableName, false);
                metadataUri = attributes.getProperty("metadatadiscoveryuri");
                StringUtils.toBoolean(attributes.getProperty("pusherrorsinresultset"), false);
                xpath = attributes.getProperty("xpath");
            }
            catch (Exception ex3) {}
            if (StringUtils.isNullOrEmpty(xpath)) {
                xpath = this.item.getAttr("xpath");
            }
            this.buildRepeatElements(this.item, xpath, parentName, childPath, StringUtils.defaultIfEmpty(this.connection.get("DataModel"), DOCUMENT_MODEL));
        }
        // Each branch above must leave at least one repeatelement on the item, unless there is no
        // XPath: then the parser finds the repeat element, as the rows are read.
        if (this.item.getAttrCount("repeatelement") == 0 && !StringUtils.isNullOrEmpty(this.item.getAttr("xpath"))) {
            throw new RSBException("XMLGet", "Unable to identify table.  Ensure that the table name and XPath are set correctly.");
        }
        // Without a discovery URI, the item's sources are split on the URI separator and wildcard
        // character, and the first URI is used.
        if (StringUtils.isNullOrEmpty(metadataUri)) {
            UriHelper.splitSources(this.context, this.item, this.uriSeparator, this.wildcardChar);
            metadataUri = this.item.getAttr("uri", 0);
        }
        // The chosen discovery URI replaces the item's uri before the column call.
        this.item.setAttr("uri", metadataUri);
        this.item.setAttr("getallrepeatelementtags", "TRUE");
        this.context.call(new JsonColumnsOperation(), this.item, this);
    }
    
    @Override
    public void fireItem(final RSBItem rsbItem) throws RSBException {
        // The catalog and schema recorded in exec are set on the context before each push; the
        // received item itself is not read.
        this.context.setOutput("BaseCatalogName", this.catalogName);
        this.context.setOutput("BaseSchemaName", this.schemaName);
        this.context.pushItem();
    }
}
