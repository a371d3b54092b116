/*
 * Runs a SharePoint connection as an operation. Each title and URL pair it reports becomes an
 * output item, and attachment bytes go to AttachmentWriter; the other callbacks ignore what they
 * are given. Errors raised inside callbacks are stored in error and thrown from exec once the
 * connection run is over.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class ExportOperation implements OperationHandler, RSBOperation {

  /**
   * Holds a callback failure until exec can throw it.
   */
  private RSBException error;

  private RSBContext context;


  @Override
  public void exec(RSBContext context) throws RSBException {
    // Must be set before execute, because the callbacks write to this context.
    this.context = context;
    final SharePointConnectionV4 conn = new SharePointConnectionV4(this);
    SharePointConnectorUtils.configureConnection(context, conn);
    if (StringUtils.isPlatformHttpAvailable()) {
      StringUtils.initHttpClient(context, (String[]) null);
      conn.config("UsePlatformHTTPClient=true");
    }
    try {
      conn.execute();
      SharePointConnectorUtils.logConnection(context, conn);
    } catch (Exception ex) {
      SharePointConnectorUtils.logConnectionError(context, conn, ex);
      // Failures of the run itself are logged and mapped here, before the stored callback error is
      // checked.
      SharePointConnectorUtils.throwMappedException(context, ex);
    }
    if (error != null) {
      throw error;
    }
  }

  @Override
  public String info() {
    return "";
  }


  @Override
  public void writeFlagged(String name, String type, String value, boolean flag, String
      detail) {}

  @Override
  public void writeText(String name, String type, String value, String
      text, String detail) {}

  @Override
  public void writeNumbered(String name, String type, String value, String text, int number) {}

  @Override
  public void writeDetailed(String name, int start, int end, String type,
      String value, String text, String source, int count, String detail) {}

  @Override
  public void writeCode(int code, String message) {}

  @Override
  public void writeBytes(byte[] bytes, String name, String mime, String contentId, boolean[] stop) {
    try {
      // The current stop flag goes in and AttachmentWriter's answer is written back, so the
      // connection learns whether to stop.
      stop[0] = AttachmentWriter.write(context, bytes, stop[0]);
    } catch (Exception ex) {
      // Any write failure stops the transfer. Only the first failure is kept, and only when
      // mapping yields an RSBException.
      stop[0] = true;
      if (error == null) {
        try {
          SharePointConnectorUtils.throwMappedException(context, ex);
        } catch (Exception mapped) {
          if (mapped instanceof RSBException) {
            error = (RSBException) mapped;
          }
        }
      }
    }
  }

  @Override
  public void writeLine(String line) {}

  @Override
  public void writePair(String title, String path) {
    try {
      // Each pair becomes one pushed item with Title and Url outputs.
      context.setOutput("Title", title);
      context.setOutput("Url", path);
      context.pushItem();
    } catch (RSBException e) {
      // Unlike writeBytes, this replaces any error stored earlier.
      error = e;
    }
  }

  @Override
  public void writeQuad(String name, String type, String value, String detail) {}



}
