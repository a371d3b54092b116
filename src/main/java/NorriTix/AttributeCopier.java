/*
 * Fills the attributes of a request item from the connection's properties before an operation
 * runs. applyAttributes reads the ConnectionProperties stored under "connection" in the context.
 * For most settings it copies a property only when the item's own attribute is empty, so values
 * already on the item win over connection defaults. A few attributes are handled differently:
 * connectionid and uriseparator are overwritten, datamodel is validated, and some values are
 * upper-cased. getConnectionObject separately reads the connectionobject attribute of the language
 * service's _connection item.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBLanguageService;

/******************************************************************************
 * Copies connection properties onto the item's attributes.
 *
 *****************************************************************************/
public class AttributeCopier {
  /**
   * Copies run in a fixed order, and each later check sees what earlier steps wrote. A failure
   * part way, such as an invalid DataModel, leaves the item with only the attributes set so far.
   */
  public static void applyAttributes(RSBContext context, RSBItem item) throws RSBException {

    // The "connection" object must be a ConnectionProperties.
    ConnectionProperties cs = (ConnectionProperties) context.getObject("connection");
    // Runs before the fill-if-empty copies below, so any attribute it puts on the item is kept
    // rather than replaced by a connection property.
    AppAttributeUtil.applyAttributes(item, cs);

    // Unlike most copies here, connectionid is overwritten whenever _userconnection is non-empty,
    // even if the item already had one.
    if (!StringUtils.isNullOrEmpty(cs.get("_userconnection"))) {
      item.setAttr("connectionid", cs.get("_userconnection"));
    }

    if (StringUtils.isNullOrEmpty(item.getAttr("filelocation"))) {
      // The raw Location property only decides whether to copy; the value stored is what
      // getLocation returns, which may differ from the raw string.
      if (!StringUtils.isNullOrEmpty(cs.get("Location"))) {
    	 
        String path = cs.getLocation();        
        item.setAttr("filelocation", path);       
      }
    }

    if (StringUtils.isNullOrEmpty(item.getAttr("backwardscompatibilitymode"))) {
      if (!StringUtils.isNullOrEmpty(cs.get("BackwardsCompatibilityMode"))) {
        item.setAttr("backwardscompatibilitymode", cs.get("BackwardsCompatibilityMode"));
      }
    }

    // Always overwritten, never filled-if-empty: an empty or missing URISeparator gives ",", so a
    // connection without one still yields a comma separator.
    item.setAttr("uriseparator", StringUtils.defaultIfEmpty(cs.get("URISeparator"), ","));

    if ( StringUtils.isNullOrEmpty( item.getAttr("uri") ) &&  !StringUtils.isNullOrEmpty( cs.get("URI") ))
      item.setAttr( "uri", cs.get("URI") );

    // Called after uri is filled, so by the time it runs the item's uri already holds the
    // connection's URI whenever the item had none of its own.
    UriHelper.applyConnectionSettings(context, item, cs);

    if ( StringUtils.isNullOrEmpty( item.getAttr("xpath") ) &&  !StringUtils.isNullOrEmpty( cs.get("XPath") ))
      item.setAttr( "xpath", cs.get("XPath") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("flattenarrays") ) &&  !StringUtils.isNullOrEmpty( cs.get("FlattenArrays") ))
      item.setAttr( "flattenarrays", cs.get("FlattenArrays") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("flattenobjects") ) &&  !StringUtils.isNullOrEmpty( cs.get("FlattenObjects") ))
      item.setAttr( "flattenobjects", cs.get("FlattenObjects") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("qualifycolumns") ) &&  !StringUtils.isNullOrEmpty( cs.get("QualifyColumns") ))
      item.setAttr( "qualifycolumns", cs.get("QualifyColumns") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("dropprefixcount") ) &&  !StringUtils.isNullOrEmpty( cs.get("DropPrefixCount") ))
      item.setAttr( "dropprefixcount", cs.get("DropPrefixCount") );


    if ( StringUtils.isNullOrEmpty( item.getAttr("datamodel") ) &&  !StringUtils.isNullOrEmpty( cs.get("DataModel") ))
      {

        // The value is upper-cased before the check, so "relational" and "Relational" both become
        // "RELATIONAL" before being compared with BaseOperation2's three model constants. The
        // upper-cased form is what gets stored, and anything else throws and stops the remaining
        // copies.
        String datamodel = cs.get("DataModel").toUpperCase();

        if  (!(datamodel.toUpperCase()).equals(BaseOperation2.DOCUMENT_MODEL) && !(datamodel.toUpperCase()).equals(BaseOperation2.FLATTENED_MODEL) &&
          !(datamodel.toUpperCase()).equals(BaseOperation2.RELATIONAL_MODEL) )
          throw new RSBException("JSONStreamTablesParser","Invalid DataModel Specified: " + datamodel);
        else
          item.setAttr( "datamodel",  datamodel);
      }
    if ( StringUtils.isNullOrEmpty( item.getAttr("pushattributes") ) &&  !StringUtils.isNullOrEmpty( cs.get("PushAttributes") ))
      item.setAttr( "pushattributes", cs.get("PushAttributes") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("rowscandepth") ) &&  !StringUtils.isNullOrEmpty( cs.get("RowScanDepth") ))
      item.setAttr( "rowscandepth", cs.get("RowScanDepth") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("pagesize") ) &&  !StringUtils.isNullOrEmpty( cs.get("PageSize") ))
      item.setAttr( "pagesize", cs.get("PageSize") );

    // typedetectionscheme, supportnativedatatype and the keys from enablepaging to
    // generateschemaoptions and encodepostdata are looked up by lower-case names, unlike the
    // capitalized keys elsewhere.
    if ( StringUtils.isNullOrEmpty( item.getAttr("typedetectionscheme") ) &&  !StringUtils.isNullOrEmpty( cs.get("typedetectionscheme") ))
      item.setAttr( "typedetectionscheme", cs.get("typedetectionscheme") );


    if ( StringUtils.isNullOrEmpty( item.getAttr("supportnativedatatype") ) &&  !StringUtils.isNullOrEmpty( cs.get("supportnativedatatype") ))
      item.setAttr( "supportnativedatatype", cs.get("supportnativedatatype") );


    if ( StringUtils.isNullOrEmpty( item.getAttr("metadatadiscoveryuri") ) &&  !StringUtils.isNullOrEmpty( cs.get("MetadataDiscoveryURI") ))
      item.setAttr( "metadatadiscoveryuri", cs.get("MetadataDiscoveryURI") );

    // TableIdentificationOptions, PushKeyColumn and PrefixColumns are stored upper-cased, unlike
    // the neighbouring copies that keep the connection's case.
    if ( StringUtils.isNullOrEmpty( item.getAttr("tableidentificationoptions") ) &&  !StringUtils.isNullOrEmpty( cs.get("TableIdentificationOptions") ))
      item.setAttr( "tableidentificationoptions", cs.get("TableIdentificationOptions").toUpperCase() );


    if ( StringUtils.isNullOrEmpty( item.getAttr("pushkeycolumn") ) &&  !StringUtils.isNullOrEmpty( cs.get("PushKeyColumn") ))
      item.setAttr( "pushkeycolumn", cs.get("PushKeyColumn").toUpperCase() );

    if ( StringUtils.isNullOrEmpty( item.getAttr("keycolumnname") ) &&  !StringUtils.isNullOrEmpty( cs.get("KeyColumnName") ))
      item.setAttr( "keycolumnname", cs.get("KeyColumnName") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("columnprefixdelimiter") ) &&  !StringUtils.isNullOrEmpty( cs.get("ColumnPrefixDelimiter") ))
      item.setAttr( "columnprefixdelimiter", cs.get("ColumnPrefixDelimiter") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("prefixcolumns") ) &&  !StringUtils.isNullOrEmpty( cs.get("PrefixColumns") ))
      item.setAttr( "prefixcolumns", cs.get("PrefixColumns").toUpperCase() );
    
   
    
    if ( StringUtils.isNullOrEmpty( item.getAttr("pathdelimiter") ) &&  !StringUtils.isNullOrEmpty( cs.get("PathDelimiter") ))
      item.setAttr( "pathdelimiter", cs.get("PathDelimiter") );
    if ( StringUtils.isNullOrEmpty( item.getAttr("identifyaggregates") ) &&  !StringUtils.isNullOrEmpty( cs.get("IdentifyAggregates") ))
      item.setAttr( "identifyaggregates", cs.get("IdentifyAggregates") );

    // The item attribute is roottablename while the connection property it comes from is
    // TableName.
    if ( StringUtils.isNullOrEmpty( item.getAttr("roottablename") ) &&  !StringUtils.isNullOrEmpty( cs.get("TableName") ))
      item.setAttr( "roottablename", cs.get("TableName") );    
    
    if ( StringUtils.isNullOrEmpty( item.getAttr("enablepaging") ) &&  !StringUtils.isNullOrEmpty( cs.get("enablepaging") ))
      item.setAttr( "enablepaging", cs.get("enablepaging") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("sorttablecolumns") ) &&  !StringUtils.isNullOrEmpty( cs.get("sorttablecolumns") ))
      item.setAttr( "sorttablecolumns", cs.get("sorttablecolumns") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("sorttablecolumnsordinal") ) &&  !StringUtils.isNullOrEmpty( cs.get("sorttablecolumnsordinal") ))
      item.setAttr( "sorttablecolumnsordinal", cs.get("sorttablecolumnsordinal") );

    if ( StringUtils.isNullOrEmpty( item.getAttr("includeresourcecolumns") ) &&  !StringUtils.isNullOrEmpty( cs.get("includeresourcecolumns") ))
      item.setAttr( "includeresourcecolumns", cs.get("includeresourcecolumns") );
    
    if ( StringUtils.isNullOrEmpty( item.getAttr("generateschemaoptions") ) &&  !StringUtils.isNullOrEmpty( cs.get("generateschemaoptions") ))
      item.setAttr( "generateschemaoptions", cs.get("generateschemaoptions") );
    
    if ( StringUtils.isNullOrEmpty( item.getAttr("ignorecontenttype") ) &&  !StringUtils.isNullOrEmpty( cs.get("IgnoreContentType") ))
      item.setAttr( "ignorecontenttype", cs.get("IgnoreContentType") );
    
    if ( StringUtils.isNullOrEmpty( item.getAttr("accept") ) &&  !StringUtils.isNullOrEmpty( cs.get("Accept") ))
      item.setAttr( "accept", cs.get("Accept") );
    
    if ( StringUtils.isNullOrEmpty( item.getAttr("acceptcontenttype") ) &&  !StringUtils.isNullOrEmpty( cs.get("AcceptContentType") ))
      item.setAttr( "acceptcontenttype", cs.get("AcceptContentType") );
    
    if ( StringUtils.isNullOrEmpty( item.getAttr("encodepostdata") ) &&  !StringUtils.isNullOrEmpty( cs.get("encodepostdata") ))
      item.setAttr( "encodepostdata", cs.get("encodepostdata") );
   
    
    
   
  }

  /**
   * Looks up the service registered as "language.service" and reads connectionobject from its
   * _connection item; the cast fails if that service is not an RSBLanguageService.
   */
  public static String getConnectionObject(RSBContext context) throws RSBException {
    RSBLanguageService qp = (RSBLanguageService) context.getService("language.service");
    RSBItem queryItem = qp.getItem("_connection");
   
    return queryItem.getAttr("connectionobject");
  }

}
