package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Downloads a remote document to a local file. The operation registers itself as the connection's
 * listener, so the downloaded bytes arrive through onData.
 */
public class DownloadDocumentOperation
  implements StatusListener, RSBOperation
{
  private RSBContext context;

  private Throwable writeError;

  @Override
  public void exec(RSBContext context)
    throws RSBException
  {
    // Stored before the connection is built, because onData writes the received data through this
    // context.
    this.context = context;
    this.writeError = null;

    RSBConnection batch = new RSBConnection(this);
    SharePointConnectorUtils.configureConnection(context, batch);

    // not supported on GAE
    if (StringUtils.isGaePlatform())
    {
      // Runs after the connection is configured but before any input is read.
      throw LocalizedMessages.newException("SharePoint Exception", "This operation is not supported in the GAE platform.", new Object[0]);
    }

    // get inputs
    SharePointConnectorUtils.requireInput("localfile", context);
    SharePointConnectorUtils.requireInput("remotefile", context);

    String localFileName = context.getInput("localfile");
    String remoteFileName = context.getInput("remotefile");

    // run the batch
    try
    {
      batch.setLocalFile(localFileName);
      batch.downloadDocument(remoteFileName);
      if (writeError != null)
      {
        throw new Exception(writeError.getMessage(), writeError);
      }

      // logging connection properties
      SharePointConnectorUtils.logConnection(context, batch);

      // set result
      context.setOutput("result", "true");

      // push the result
      context.pushItem("Successfully download the document", null);
    }
    catch (Exception e)
    {
      SharePointConnectorUtils.logConnectionError(context, batch, e);
      SharePointConnectorUtils.throwMappedException(context, e);
    }
  }

  @Override
  public void onMessage(String message)
  {
  }

  @Override
  public void onError(String message)
  {
  }

  @Override
  public void onCode(int code, String message)
  {
  }

  @Override
  public void onDetails(int code, String name, String value, String detail)
  {
  }

  @Override
  public void onData(byte[] data, String fileName, String docUrl, String contentLength, boolean[] flags)
  {
    try
    {
      // The one-element array carries a flag from one call to the next: the writer's result
      // becomes the input for the next chunk. A failure while writing a chunk is kept and reported
      // after the download.
      flags[0] = AttachmentWriter.write(context, data, flags[0]);
    }
    catch (Throwable e)
    {
      if (writeError == null)
      {
        writeError = e;
      }
      return;
    }
  }

  @Override
  public String info()
  {
    return "";
  }
}
