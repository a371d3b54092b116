/*
 * Uploads one document to a SharePoint library through a SharePointConnectionV1 that reports its
 * events back to this object. exec keeps the context, configures the connection and resolves the
 * site, library and document name. It then picks an upload source: a stream object, inline text,
 * or a local file path. After the upload it can look up the new item's attributes and list ID.
 * During the transfer the connection calls onTransfer, which writes the received bytes through the
 * stored context; every other callback is empty.
 */
package NorriTix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBFileService;
import rssbus.RSBItem;
import rssbus.RSBOperation;

/**
 * Uploads one document to a SharePoint library. It is also the connection's listener, but only
 * onTransfer acts on events.
 */
public class FileUploadOperation2 implements OperationListener, RSBOperation
{
  /**
   * Set at the start of exec so that onTransfer, which the connection calls during transfer,
   * writes through the current context.
   */
  private RSBContext context;
  
  @Override
  public void exec(RSBContext rsbcontext)
    throws RSBException
  {
    context = rsbcontext;
    SharePointConnectionV1 connection = new SharePointConnectionV1(this);
    SharePointConnectorUtils.configureConnection(rsbcontext, connection);
    // The platform HTTP client is set up and switched on only when it is available; otherwise the
    // UsePlatformHTTPClient setting is left alone.
    if (StringUtils.isPlatformHttpAvailable())
    {
      StringUtils.initHttpClient(rsbcontext, null);
      connection.config("UsePlatformHTTPClient=true");
    }
    // Only library is required; siteurl and name may be absent, and an empty name is filled from
    // the local file path below.
    SharePointConnectorUtils.requireInput("library", rsbcontext);
    String inputfile = rsbcontext.getInput("file");
    String filecontent = rsbcontext.getInput("filecontent");
    Object inputstream = rsbcontext.getObject("FileUploadStream");
    SharePointLocation sharepointlocation = SharePointConnectorUtils.createSharePointPath(rsbcontext.getInput("siteurl"), rsbcontext.getInput("library"), rsbcontext.getInput("name"));
    // Without an explicit name, the document is named after the local file
    if (StringUtils.isNullOrEmpty(sharepointlocation.location))
    {
      RSBFileService rsbfileservice = (RSBFileService)rsbcontext.getService("file.service");
      try
      {
        // A failure to read the file name is wrapped and thrown here, outside the later try block,
        // so it never reaches logConnectionError.
        sharepointlocation.location = rsbfileservice.getFileName(inputfile);
      }
      catch(IOException ioexception)
      {
        throw new ConnectorException(ioexception);
      }
    }
    try
    {
      connection.setSiteUrl(sharepointlocation.siteUrl);
      connection.setLibrary(sharepointlocation.library);
      // Source precedence: a stream object under FileUploadStream comes first, then non-empty
      // filecontent text, and only then the local file path from the file input.
      if (inputstream instanceof InputStream)
      {
        InputStream uploadStream = (InputStream)inputstream;
        connection.setUploadStream(uploadStream);
      } else
      if (!StringUtils.isNullOrEmpty(filecontent))
      {
        connection.setUploadStream(new ByteArrayInputStream(StringUtils.toBytes(filecontent)));
      } else
      {
        connection.setLocalFile(inputfile);
      }
      connection.uploadDocument(sharepointlocation.location);
      SharePointConnectorUtils.logConnection(rsbcontext, connection);
      // result is set before the optional ID lookup, and a failed lookup below does not reset it.
      rsbcontext.setOutput("result", "true");
      // The lookup runs only when ReturnID equals true, ignoring case; any other value skips it.
      if (!StringUtils.isNullOrEmpty(rsbcontext.getInput("ReturnID")) && StringUtils.equalsIgnoreCase(rsbcontext.getInput("ReturnID"), "true"))
      {
        // The item comes from the connection's TransferredData setting after the upload; each
        // attribute is copied to an output of the same name.
        RSBItem rsbitem = SharePointConnectorUtils.fetchItem(this.context, connection.config("TransferredData"));
        String attrs[] = rsbitem.listAttrs();
        for (String attr : attrs)
        {
          // document_name is written twice: once as FileRef and again under its own name by the
          // next line.
          if (StringUtils.equalsIgnoreCase("document_name", attr))
            rsbcontext.setOutput("FileRef", rsbitem.getAttr(attr));
          rsbcontext.setOutput(attr, rsbitem.getAttr(attr));
        }

        try
        {
          // The ID query uses the list input rather than library, and the explicit name or else
          // the name taken from the local file.
          SharePointLocation itemlocation = SharePointConnectorUtils.createSharePointPath(rsbcontext.getInput("siteurl"), rsbcontext.getInput("list"), StringUtils.isNullOrEmpty(rsbcontext.getInput("name")) ? sharepointlocation.location : rsbcontext.getInput("name"));
          connection.setLibrary(itemlocation.library);
          connection.queryListItems(itemlocation.location);
          // Only the first returned row's ows_ID is used.
          String id = connection.selectValue("/soap:Envelope/soap:Body/GetListItemsResponse/GetListItemsResult/listitems/rs:data/z:row[1]/@ows_ID");
          rsbcontext.setOutput("ID", id);
        }
        catch(Exception lookupError)
        {
          // A failed ID query is logged and ID is set to empty; the upload still counts as
          // successful.
          rsbcontext.setOutput("ID", "");
          SharePointConnectorUtils.logConnectionError(rsbcontext, connection, lookupError);
        }
        SharePointConnectorUtils.logConnection(rsbcontext, connection);
      }
      rsbcontext.pushItem((new StringBuilder()).append("Successfully uploaded the document to document library ").append(rsbcontext.getInput("library")).toString(), null);
    }
    catch(Exception error)
    {
      // Any other failure, including a failed upload, is logged and rethrown in mapped form, so no
      // success item is pushed.
      SharePointConnectorUtils.logConnectionError(rsbcontext, connection, error);
      SharePointConnectorUtils.throwMappedException(rsbcontext, error);
    }
  }

  @Override
  public String info()
  {
    return "";
  }

  @Override
  public void onStatus(int code, String description)
  {
  }

  @Override
  public void onLog(String event, int code, String description)
  {
  }

  @Override
  public void onError(int code, String description)
  {
  }

  @Override
  public void onDirEntry(String certificate, String subject, String issuer, String status, String issuerCertificate, String details, String host, boolean accept)
  {
  }

  @Override
  public void onFileInfo(String name, String value, String expires, long maxAge, String domain, String path)
  {
  }

  @Override
  public void onProgress(int direction)
  {
  }

  @Override
  public void onWarning(int code, String description)
  {
  }

  @Override
  public void onHeader(String field, String value)
  {
  }

  @Override
  public void onStatusLine(int level, String message, String type)
  {
  }

  @Override
  public void onPrompt(String location, boolean accept[])
  {
  }

  @Override
  public void onEntry(String certificate, String subject, String issuer, String status, String message, boolean accept)
  {
  }

  @Override
  public void onTransfer(byte data[], String name, String type, String path, boolean done[])
  {
    try
    {
      // done[0] is passed to the writer and replaced by its result; any Throwable is swallowed,
      // leaving done[0] unchanged and letting the transfer go on.
      done[0] = AttachmentWriter.write(context, data, done[0]);
    }
    catch (Throwable throwable)
    {
    }
  }
  
  @Override
  public void onMessage(String message)
  {
  }

  @Override
  public void onEnd(int direction)
  {
  }

  @Override
  public void onWarning(String event, int code, String description)
  {
  }

  @Override
  public void onTransferProgress(int direction, long bytesTransferred, int percentDone, byte text[])
  {
  }
}
