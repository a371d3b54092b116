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
   * Fills item attributes from the connection properties. An attribute already set on the item
   * wins, and a property is copied only when it is non-empty. connectionid and uriseparator are
   * the exceptions and are overwritten.
   */
  public static void applyAttributes(RSBContext context, RSBItem item) throws RSBException {

    // The "connection" object must be a ConnectionProperties. The filelocation branch further
    // needs a RestConnectionProperties, otherwise the cast throws ClassCastException.
    ConnectionProperties cs = (ConnectionProperties) (Object) context.getObject("connection");
    AppAttributeUtil.apply(item, cs);

    if (!StringUtils.isEmpty(cs.getProperty("_userconnection"))) {
      item.setAttr("connectionid", cs.getProperty("_userconnection"));
    }

    if (StringUtils.isEmpty(item.getAttr("filelocation"))) {
      if (!StringUtils.isEmpty(cs.getProperty("Location"))) {
    	 
        // Uses the resolved location path rather than the raw Location property.
        String path = ((RestConnectionProperties) cs).getLocationPath();        
        item.setAttr("filelocation", path);       
      }
    }

    if (StringUtils.isEmpty(item.getAttr("backwardscompatibilitymode"))) {
      if (!StringUtils.isEmpty(cs.getProperty("BackwardsCompatibilityMode"))) {
        item.setAttr("backwardscompatibilitymode", cs.getProperty("BackwardsCompatibilityMode"));
      }
    }

    // An empty or missing URISeparator falls back to a comma.
    item.setAttr("uriseparator", StringUtils.ifEmpty(cs.getProperty("URISeparator"), ","));

    if ( StringUtils.isEmpty( item.getAttr("uri") ) &&  !StringUtils.isEmpty( cs.getProperty("URI") ))
      item.setAttr( "uri", cs.getProperty("URI") );

    // Runs after uri is filled from the connection, so it sees the effective uri. Attributes it
    // sets are not overwritten by the checks below.
    DataSourceUris.applyConnectionSettings(context, item, cs);

    if ( StringUtils.isEmpty( item.getAttr("xpath") ) &&  !StringUtils.isEmpty( cs.getProperty("XPath") ))
      item.setAttr( "xpath", cs.getProperty("XPath") );

    if ( StringUtils.isEmpty( item.getAttr("flattenarrays") ) &&  !StringUtils.isEmpty( cs.getProperty("FlattenArrays") ))
      item.setAttr( "flattenarrays", cs.getProperty("FlattenArrays") );

    if ( StringUtils.isEmpty( item.getAttr("flattenobjects") ) &&  !StringUtils.isEmpty( cs.getProperty("FlattenObjects") ))
      item.setAttr( "flattenobjects", cs.getProperty("FlattenObjects") );

    if ( StringUtils.isEmpty( item.getAttr("qualifycolumns") ) &&  !StringUtils.isEmpty( cs.getProperty("QualifyColumns") ))
      item.setAttr( "qualifycolumns", cs.getProperty("QualifyColumns") );

    if ( StringUtils.isEmpty( item.getAttr("dropprefixcount") ) &&  !StringUtils.isEmpty( cs.getProperty("DropPrefixCount") ))
      item.setAttr( "dropprefixcount", cs.getProperty("DropPrefixCount") );


    if ( StringUtils.isEmpty( item.getAttr("datamodel") ) &&  !StringUtils.isEmpty( cs.getProperty("DataModel") ))
      {

        // Stored upper-cased and checked against the three model constants; anything else throws.
        // A constant must therefore be upper case to ever match.
        String datamodel = cs.getProperty("DataModel").toUpperCase();

        if  (!(datamodel.toUpperCase()).equals(BaseOperation2.DOCUMENT_MODEL) && !(datamodel.toUpperCase()).equals(BaseOperation2.FLATTENED_MODEL) &&
          !(datamodel.toUpperCase()).equals(BaseOperation2.RELATIONAL_MODEL) )
          throw new RSBException("JSONStreamTablesParser","Invalid DataModel Specified: " + datamodel);
        else
          item.setAttr( "datamodel",  datamodel);
      }
    if ( StringUtils.isEmpty( item.getAttr("pushattributes") ) &&  !StringUtils.isEmpty( cs.getProperty("PushAttributes") ))
      item.setAttr( "pushattributes", cs.getProperty("PushAttributes") );

    if ( StringUtils.isEmpty( item.getAttr("rowscandepth") ) &&  !StringUtils.isEmpty( cs.getProperty("RowScanDepth") ))
      item.setAttr( "rowscandepth", cs.getProperty("RowScanDepth") );

    if ( StringUtils.isEmpty( item.getAttr("pagesize") ) &&  !StringUtils.isEmpty( cs.getProperty("PageSize") ))
      item.setAttr( "pagesize", cs.getProperty("PageSize") );

    // Several properties here are read under lower-case names such as typedetectionscheme. The
    // keys are passed to getProperty exactly as written.
    if ( StringUtils.isEmpty( item.getAttr("typedetectionscheme") ) &&  !StringUtils.isEmpty( cs.getProperty("typedetectionscheme") ))
      item.setAttr( "typedetectionscheme", cs.getProperty("typedetectionscheme") );


    if ( StringUtils.isEmpty( item.getAttr("supportnativedatatype") ) &&  !StringUtils.isEmpty( cs.getProperty("supportnativedatatype") ))
      item.setAttr( "supportnativedatatype", cs.getProperty("supportnativedatatype") );


    if ( StringUtils.isEmpty( item.getAttr("metadatadiscoveryuri") ) &&  !StringUtils.isEmpty( cs.getProperty("MetadataDiscoveryURI") ))
      item.setAttr( "metadatadiscoveryuri", cs.getProperty("MetadataDiscoveryURI") );

    // TableIdentificationOptions, PushKeyColumn and PrefixColumns are stored upper-cased. The rest
    // are copied as given.
    if ( StringUtils.isEmpty( item.getAttr("tableidentificationoptions") ) &&  !StringUtils.isEmpty( cs.getProperty("TableIdentificationOptions") ))
      item.setAttr( "tableidentificationoptions", cs.getProperty("TableIdentificationOptions").toUpperCase() );


    if ( StringUtils.isEmpty( item.getAttr("pushkeycolumn") ) &&  !StringUtils.isEmpty( cs.getProperty("PushKeyColumn") ))
      item.setAttr( "pushkeycolumn", cs.getProperty("PushKeyColumn").toUpperCase() );

    if ( StringUtils.isEmpty( item.getAttr("keycolumnname") ) &&  !StringUtils.isEmpty( cs.getProperty("KeyColumnName") ))
      item.setAttr( "keycolumnname", cs.getProperty("KeyColumnName") );

    if ( StringUtils.isEmpty( item.getAttr("columnprefixdelimiter") ) &&  !StringUtils.isEmpty( cs.getProperty("ColumnPrefixDelimiter") ))
      item.setAttr( "columnprefixdelimiter", cs.getProperty("ColumnPrefixDelimiter") );

    if ( StringUtils.isEmpty( item.getAttr("prefixcolumns") ) &&  !StringUtils.isEmpty( cs.getProperty("PrefixColumns") ))
      item.setAttr( "prefixcolumns", cs.getProperty("PrefixColumns").toUpperCase() );
    
   
    
    if ( StringUtils.isEmpty( item.getAttr("pathdelimiter") ) &&  !StringUtils.isEmpty( cs.getProperty("PathDelimiter") ))
      item.setAttr( "pathdelimiter", cs.getProperty("PathDelimiter") );
    if ( StringUtils.isEmpty( item.getAttr("identifyaggregates") ) &&  !StringUtils.isEmpty( cs.getProperty("IdentifyAggregates") ))
      item.setAttr( "identifyaggregates", cs.getProperty("IdentifyAggregates") );

    // The TableName property is stored under a different key, roottablename.
    if ( StringUtils.isEmpty( item.getAttr("roottablename") ) &&  !StringUtils.isEmpty( cs.getProperty("TableName") ))
      item.setAttr( "roottablename", cs.getProperty("TableName") );    
    
    if ( StringUtils.isEmpty( item.getAttr("enablepaging") ) &&  !StringUtils.isEmpty( cs.getProperty("enablepaging") ))
      item.setAttr( "enablepaging", cs.getProperty("enablepaging") );

    if ( StringUtils.isEmpty( item.getAttr("sorttablecolumns") ) &&  !StringUtils.isEmpty( cs.getProperty("sorttablecolumns") ))
      item.setAttr( "sorttablecolumns", cs.getProperty("sorttablecolumns") );

    if ( StringUtils.isEmpty( item.getAttr("sorttablecolumnsordinal") ) &&  !StringUtils.isEmpty( cs.getProperty("sorttablecolumnsordinal") ))
      item.setAttr( "sorttablecolumnsordinal", cs.getProperty("sorttablecolumnsordinal") );

    if ( StringUtils.isEmpty( item.getAttr("includeresourcecolumns") ) &&  !StringUtils.isEmpty( cs.getProperty("includeresourcecolumns") ))
      item.setAttr( "includeresourcecolumns", cs.getProperty("includeresourcecolumns") );
    
    if ( StringUtils.isEmpty( item.getAttr("generateschemaoptions") ) &&  !StringUtils.isEmpty( cs.getProperty("generateschemaoptions") ))
      item.setAttr( "generateschemaoptions", cs.getProperty("generateschemaoptions") );
    
    if ( StringUtils.isEmpty( item.getAttr("ignorecontenttype") ) &&  !StringUtils.isEmpty( cs.getProperty("IgnoreContentType") ))
      item.setAttr( "ignorecontenttype", cs.getProperty("IgnoreContentType") );
    
    if ( StringUtils.isEmpty( item.getAttr("accept") ) &&  !StringUtils.isEmpty( cs.getProperty("Accept") ))
      item.setAttr( "accept", cs.getProperty("Accept") );
    
    if ( StringUtils.isEmpty( item.getAttr("acceptcontenttype") ) &&  !StringUtils.isEmpty( cs.getProperty("AcceptContentType") ))
      item.setAttr( "acceptcontenttype", cs.getProperty("AcceptContentType") );
    
    if ( StringUtils.isEmpty( item.getAttr("encodepostdata") ) &&  !StringUtils.isEmpty( cs.getProperty("encodepostdata") ))
      item.setAttr( "encodepostdata", cs.getProperty("encodepostdata") );
   
    
    
   
  }

  /**
   * Reads connectionobject from the _connection item of the language service.
   */
  public static String getConnectionObject(RSBContext context) throws RSBException {
    RSBLanguageService qp = (RSBLanguageService) context.getService("language.service");
    RSBItem queryItem = qp.getItem("_connection");
   
    return queryItem.getAttr("connectionobject");
  }

}
