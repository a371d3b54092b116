package NorriTix;

import rssbus.RSBException;

/**
 * Lists the tables of an XML connection the way JsonSysTablesOperation does, with XPath for the
 * repeat elements and XMLData for a document without a name.
 */
public class XmlSysTablesOperation extends JsonSysTablesOperation {
  @Override
  protected String getPathAttribute() {
    return "xpath";
  }

  @Override
  protected String getTableName(String uri) throws RSBException {
    return BaseOperation2.resolveSchemaName(item, uri);
  }
}
