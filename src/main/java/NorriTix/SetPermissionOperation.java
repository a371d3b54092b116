/*
 * Sets a permission: it loads transfer options for SET_PERMISSION, attaches Permission and
 * user.name parameters, sends a PUT to the resulting URL, and reports Success=True.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class SetPermissionOperation
  implements RSBOperation
{
  private TransferOptions request;
  
  public SetPermissionOperation()
  {
    this.request = new TransferOptions();
  }
  
  @Override
  public void exec(RSBContext context) throws RSBException
  {
	request.load(context, WriteMode.Kind.SET_PERMISSION);
    
    String[] paramNames = { "Permission", "user.name" };
    String[] paramValues = { this.request.getPermission(), this.request.getUserName() };
    
    this.request.setParameters(paramNames, paramValues);
    
    // This local HttpRequest shadows the request field, so this.request still means the
    // TransferOptions.
    HttpRequest request = new HttpRequest(context);
    
    request.setUrl("", this.request.getUrl());
    request.send("put");
    
    context.getOutputItem().clearAttrs("*");
    context.setOutput("Success", "True");
    context.pushItem();
  }
  
  @Override
  public String info()
  {
    return ""; }
}
