/*
 * Assigns a role to a login name over a SharePoint connection and reports the outcome as one
 * output row. exec configures the connection with this object as its event listener, checks that
 * both inputs are present, and calls assignRole. Only after that does it write loginname and
 * Result True and log the connection. The other listener callbacks do nothing, except onData,
 * which writes received data through AttachmentWriter.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class RoleLoginOperation implements ConnectionEventListener, RSBOperation {
  private SharePointConnectionV2 connection;
  private RSBContext context;
  
  public RoleLoginOperation() {
  }

  public void exec(final RSBContext context) throws RSBException {
    this.context = context;
    connection = new SharePointConnectionV2(this);
    SharePointConnectorUtils.configureConnection(context, connection);
    if (StringUtils.isPlatformHttpAvailable()) {
      StringUtils.initHttpClient(context, null);
      connection.config("UsePlatformHTTPClient=true");
    }

    SharePointConnectorUtils.requireInput("role", context); //$NON-NLS-1$
    SharePointConnectorUtils.requireInput("loginname", context); //$NON-NLS-1$

    try {
        connection.assignRole(
                context.getInput("role"),
                context.getInput("loginname") //$NON-NLS-1$
        );
    } catch(TableException e) {
        // A TableException is logged together with the connection details, then handed to
        // throwMappedException for conversion.
        SharePointConnectorUtils.logConnectionError(context,connection,e);
        SharePointConnectorUtils.throwMappedException(context,e);
    }

    context.setOutput("loginname", context.getInput("loginname")); //$NON-NLS-1$ //$NON-NLS-2$
    context.setOutput("Result","True"); //$NON-NLS-1$ //$NON-NLS-2$
    context.pushItem();

    SharePointConnectorUtils.logConnection(context, connection);
  }
  
  public String info() {
    return ""; //$NON-NLS-1$
  }
  
  public void onStatus(int code, String description) {
  }

  public void onRecord(String id, String name, String url, String type, String value) {
  }

  public void onData(byte[] data, String fileName, String contentType, String blockType, boolean[]
      done){
    try {
      done[0] = AttachmentWriter.write(context, data, done[0]);
    } catch(Throwable e) {
      // onData declares no checked exceptions, so write failures are rethrown unchecked with the
      // original cause attached.
      throw new RuntimeException(e);
    }
  }

  public void onResult(String type, String data, boolean done, boolean result, String status, String metadata, String sql, String
      recfmt) {
  }

  public void onTransfer(String type, boolean done, String name, String id, long nWritten, String metadata) {
  }

  public void onMessage(String message) {
  }
}
