/*
 * Prepares the request item for an operation and maps operation names to the operation classes
 * that run them. initialize copies the input item's attributes first and then fills the rest from
 * the connection. Values given with the request therefore take precedence over connection settings
 * for most attributes.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/******************************************************************************
 * Resolves the operations of the REST provider.
 *
 *****************************************************************************/
public class RestProvider {

  protected RSBItem item = null;
  protected RSBContext context = null;
  String label = "";

  protected void initialize(RSBContext context) throws RSBException {

    this.context = context;

    
    item = context.createItem();    
    
   
    StringUtils.copyAttributes(context.getInputItem(), item, false);

    AttributeCopier.applyAttributes(context, item);
     

  }
  /**
   * Names are matched exactly and case-sensitively, and each call returns a new instance; an
   * unknown name throws an RSBException naming operationName. The two SysTableColumns names map to
   * JsonTableSource and XmlGetOperation.
   */
  public RSBOperation resolveOperation(String operationName) throws RSBException {
    RSBOperation res = null;
    String op = operationName;

    if (op.equals("xmlproviderCreateSchema")) {
      res = new XmlSchemaGenerator();
    }
    else if (op.equals("jsonproviderCreateSchema")) {
      res = new JsonSchemaGenerator();
    }
    else if (op.equals("jsonproviderTestConnection")) {
      res = new JsonTestConnectionOperation();
    }
    else if (op.equals("xmlproviderTestConnection")) {
      res = new TestConnectionOperation();
    }
    else if (op.equals("jsonproviderDisconnect")) {
      res = new JsonDisconnectOperation();
    }
    else if (op.equals("xmlproviderDisconnect")) {
      res = new XmlDisconnectOperation();
    }
    else if (op.equals("jsonproviderSysTables")) {
      res = new JsonSysTablesOperation();
    }
    else if (op.equals("xmlproviderSysTables")) {
      res = new XmlSysTablesOperation();
    }
    else if (op.equals("jsonproviderSysTableColumns")) {
      res = new JsonTableSource() ;
    }
    else if (op.equals("xmlproviderSysTableColumns")) {
      res = new XmlGetOperation();
    }
    else if (op.equals("jsonproviderGet")) {
      res =  new JsonGetOperation2();
    }
    else if (op.equals("xmlproviderGet")) {
      res = new XmlGetOperation2();
    }
    else {
      throw new RSBException("ProviderREST", "Unable to resolve an operation for {0}.", operationName);
    }
    return res;
  }

}
