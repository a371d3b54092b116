/*
 * Lists the attachments of one SharePoint list item and emits one output row per attachment URL.
 * exec configures an RSBConnection with this object as its listener. During listAttachments the
 * connection reports URLs through onMessage and content through onData, and exec checks the stored
 * data error only after that call returns. Each collected URL then becomes a row carrying the
 * list, display name, item id and the URL's last path segment.
 */
package NorriTix;

import java.util.Vector;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class ListItemAttachments implements StatusListener, RSBOperation {
  private RSBContext context;
  private Vector attachmentUrls = new Vector();
  private String[] cachedUrls = null;
  /**
   * Holds the first failure raised while writing attachment data; later failures are dropped.
   */
  private Throwable dataError = null;
  
  public ListItemAttachments() {
  }

  public void exec(RSBContext ctx) throws RSBException {
    String list;
    String itemId;
    RSBConnection connection;
    context = ctx;
    list = context.getInput("list"); //$NON-NLS-1$
    // The display name defaults to the list input read above, before the fallback to library, so a
    // library-only call takes it only from ListDisplayName.
    String listDisplayName = StringUtils.defaultIfEmpty(context.getInput("ListDisplayName"), list);
    if( StringUtils.isNullOrEmpty(list) )
      list = context.getInput("library"); //$NON-NLS-1$
    itemId = context.getInput("itemid"); //$NON-NLS-1$
    
    if(StringUtils.isNullOrEmpty(list) || StringUtils.isNullOrEmpty(itemId) ) {
      throw new ErrorCodeException("07007", "SharePointException", LocalizedMessages.format("Both a List and an ItemId must be specified to return Attachments.")); //$NON-NLS-1$ //$NON-NLS-2$
    }
  
    connection = new RSBConnection(this);
    SharePointConnectorUtils.configureConnection(context, connection);
    if( StringUtils.isPlatformHttpAvailable() ) {
      StringUtils.initHttpClient(context, null);
      connection.config("UsePlatformHTTPClient=true"); //$NON-NLS-1$
    }
    connection.setListName(list);
    String cookies = connection.config("HttpCookies"); //$NON-NLS-1$
    
    if (!StringUtils.isNullOrEmpty(cookies)) {
        connection.config("HttpCookies=" + cookies); //$NON-NLS-1$
    }
    
    try{
      connection.listAttachments(itemId);
    } catch(TableException e) {
      SharePointConnectorUtils.logConnectionError(context, connection, e);
      SharePointConnectorUtils.throwMappedException(context, e);
    }
    SharePointConnectorUtils.logConnection(context, connection);
    // Errors from onData surface here: an RSBException is rethrown as is, and anything else is
    // wrapped with code 500.
    if (dataError instanceof RSBException)
      throw (RSBException)dataError;
    if (dataError != null)
      throw new RSBException("500", StringUtils.describe(dataError), dataError);

    for(int j = 0; j < attachmentUrls.size(); j++) {
      String sUrl = (String)attachmentUrls.get(j);
      String[] formattedUrl = StringUtils.split(sUrl, true, "/");
      context.setOutput("url", (String)attachmentUrls.get(j));
      context.setOutput("list", list);
      context.setOutput("ListDisplayName", listDisplayName);
      context.setOutput("itemid", itemId);
      // The name is the last segment of the URL split on "/", so a URL ending in /Docs/report.pdf
      // gives report.pdf; an empty URL gives an empty name.
      if( StringUtils.isNullOrEmpty(sUrl) )
        context.setOutput("name", "");
      else
        context.setOutput("name", formattedUrl[formattedUrl.length-1]);
      context.pushItem();
    }
  }

  public String info() {
    return infoText();
  }
  
  protected String infoText() {
    return ""; //$NON-NLS-1$
  }
  
  protected String description() { return ""; }
  
  public void onCode(int code, String message) {
  }

  public void onData(byte[] data, String filename, String type, String detail, boolean[]
      flags){
    try {
      flags[0] = AttachmentWriter.write(context, data, flags[0]);
    } catch(Throwable e) {
      if (dataError == null)
        dataError = e;
    }
  }

  public void onDetails(int code, String message, String detail, String extra) {
  }

  public void onMessage(String message) {
    attachmentUrls.add(message);
  }

  public void onError(String message) {
  }
}
