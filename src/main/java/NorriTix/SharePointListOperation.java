/*
 * Fetches one SharePoint list item by its ID and copies every field of the result into the context
 * output. exec configures an RSBConnection, builds a CAML filter on ID and runs execute. During
 * that run, onDetails records the item details and onData writes attachment data, keeping the
 * first write failure for exec to rethrow. After a clean run, each field is output with any ows_
 * prefix removed, and one item is pushed under the captured file name.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Retrieves a single SharePoint list item by its ID.
 */
public class SharePointListOperation
  implements StatusListener, RSBOperation
{
  protected RSBContext context;
  private String uniqueId = "";
  private String fileName = "";
  private String dirPath = "";
  private String author = "";
  private String modified = "";
  private String encodedAbsUrl = "";
  private RSBConnection listClient;
  private Throwable writeError;
  
  @Override
  public void exec(RSBContext context)
    throws RSBException
  {
    this.context = context;
    // The connection is handed this object, which implements the StatusListener callbacks below
    // that fire during execute.
    this.listClient = new RSBConnection(this);
    SharePointConnectorUtils.configureConnection(context, this.listClient);
    if (StringUtils.isPlatformHttpAvailable()) {
      StringUtils.initHttpClient(context, (String[])null);
      this.listClient.config("UsePlatformHTTPClient=true");
    }
    // Both list and itemid must be present before the list name and filter are set.
    SharePointConnectorUtils.requireInput("list", context);
    SharePointConnectorUtils.requireInput("itemid", context);
    try
    {
      this.listClient.setListName(context.getInput("list"));
    }
    catch (ConnectionException e)
    {
      SharePointConnectorUtils.logConnectionError(context, this.listClient, e);
      SharePointConnectorUtils.throwMappedException(context, e);
    }
    String fields = StringUtils.defaultIfEmpty(context.getInput("fields"), "");
    // A fields value of "*" clears IncludedFields. Any other value, including empty, is followed
    // by a fixed field set, so values such as Author, Modified and EncodedAbsUrl are always
    // requested.
    if (fields.equals("*")) {
      this.listClient.config("IncludedFields=");
    } else {
      this.listClient.config("IncludedFields=" + fields + "," + "Author" + "," + "Modified" + "," + "EncodedAbsUrl" + "," + "FileSizeDisplay" + "," + "_CheckinComment" + "," + "CheckedOutTitle" + "," + "CheckoutUser" + "," + "ContentType" + "," + "_CheckinComment" + "," + "_ModerationComments" + "," + "_ModerationStatus" + "," + "_SourceUrl" + "," + "Author" + "," + "BaseName" + "," + "CheckedOutTitle" + "," + "CheckedOutUserId" + "," + "CheckoutUser" + "," + "ContentType" + "," + "ContentTypeId" + "," + "Created" + "," + "Created_x0020_By" + "," + "Created_x0020_Date" + "," + "DocIcon" + "," + "Edit" + "," + "Editor" + "," + "EncodedAbsUrl" + "," + "File_x0020_Size" + "," + "File_x0020_Type" + "," + "FileDirRef" + "," + "FileLeafRef" + "," + "FileRef" + "," + "FileSizeDisplay" + "," + "FSObjType" + "," + "GUID" + "," + "HTML_x0020_File_x0020_Type" + "," + "ID" + "," + "IsCheckedoutToLocal" + "," + "Last_x0020_Modified" + "," + "LinkCheckedOutTitle" + "," + "LinkFilename" + "," + "Modified" + "," + "Modified_x0020_By" + "," + "ServerUrl" + "," + "TemplateUrl" + "," + "Title" + "," + "UniqueId" + "," + "VirusStatus" + "," + "xd_ProgID" + "," + "xd_Signature");
    }
    // The ID is XML-escaped before going into the CAML value, so an input of 5<6 becomes 5&lt;6
    // and leaves the query markup intact.
    this.listClient.setFilter("<Query><Where><Eq><FieldRef Name=\"ID\" /><Value Type=\"Counter\">" + escapeXml(context.getInput("itemid")) + "</Value></Eq></Where></Query>");
    // Subfolder is configured only when that input is non-empty.
    if (!StringUtils.isNullOrEmpty(context.getInput("subfolder"))) {
      this.listClient.config("Subfolder=" + SharePointConnectorUtils.getInputOrDefault("subfolder", context, "*"));
    }
    try
    {
      this.listClient.execute();
      // A failure recorded by onData surfaces only after execute returns. An RSBException is
      // rethrown as is; anything else is wrapped with code "500" and its description.
      if (this.writeError instanceof RSBException) {
        throw (RSBException)this.writeError;
      }
      if (this.writeError != null) {
        throw new RSBException("500", StringUtils.describe(this.writeError), this.writeError);
      }
      
      SharePointConnectorUtils.logConnection(context, this.listClient);
      if (this.listClient.getItemCount() > 0) {
        for (int i = 0; i < this.listClient.getItemCount(); i++) {
          for (int j = 0; j < this.listClient.getFieldCount(i); j++)
          {
            this.listClient.setFieldIndex(i, j);
            String key = this.listClient.getFieldName(i);
            // A name like ows_Title is output as Title.
            if (key.startsWith("ows_")) {
              key = key.substring(4);
            }
            context.setOutput(key, this.listClient.getFieldValue(i));
            // isfolder is "true" only when the ContentType value equals "folder" ignoring case;
            // the key match also ignores case.
            if (key.toLowerCase().equals("contenttype")) {
              context.setOutput("isfolder", "" + this.listClient.getFieldValue(i).toLowerCase().equals("folder"));
            }
          }
        }
        // This push happens once, after all fields of all items, using the file name last set by
        // onDetails; with no items nothing is pushed.
        this.context.pushItem(this.fileName, null);
      }
    }
    catch (TableException e)
    {
      SharePointConnectorUtils.logConnectionError(context, this.listClient, e);
      SharePointConnectorUtils.throwMappedException(context, e);
    }
  }

  // Escapes XML special characters in a value placed into the CAML query.
  private static String escapeXml(Object value)
  {
    // The ampersand is replaced first, so ampersands added by the later replacements are not
    // escaped again; a null value becomes the text "null".
    return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
  
  @Override
  public String info()
  {
    return "";
  }
  
  @Override
  public void onMessage(String message) {}
  
  @Override
  public void onCode(int code, String description) {}
  
  @Override
  public void onDetails(int code, String status, String uri, String location)
  {
    // uniqueId is overwritten at once from the ows_UniqueId attribute. fileName keeps uri unless
    // uri is empty, in which case ows_LinkFilename is used.
    this.uniqueId = status;
    this.fileName = uri;
    this.dirPath = location;
    this.uniqueId = this.listClient.getAttribute(SharePointConnectorUtils.xpathAttribute("ows_UniqueId"));
    this.modified = this.listClient.getAttribute(SharePointConnectorUtils.xpathAttribute("ows_Modified"));
    this.author = this.listClient.getAttribute(SharePointConnectorUtils.xpathAttribute("ows_Author"));
    this.encodedAbsUrl = this.listClient.getAttribute(SharePointConnectorUtils.xpathAttribute("ows_EncodedAbsUrl"));
    if (StringUtils.isNullOrEmpty(uri)) {
      this.fileName = this.listClient.getAttribute(SharePointConnectorUtils.xpathAttribute("ows_LinkFilename"));
    }
  }
  
  @Override
  public void onData(byte[] body, String name, String contentType, String detail, boolean[] flags)
  {
    try
    {
      // The first failure in the write is kept for exec to report, and flags[0] keeps its
      // previous value.
      flags[0] = AttachmentWriter.write(this.context, body, flags[0]);
    }
    catch (Throwable tt)
    {
      if (this.writeError == null) {
        this.writeError = tt;
      }
    }
  }
  
  @Override
  public void onError(String message) {}
}
