/*
 * Downloads one file from a SharePoint document library, into an OutputStream found in the context
 * as FileDownloadStream or else into the local file path. exec configures the connection, checks
 * the inputs, runs the download and pushes a success item. The connection reports back through
 * this listener, and of its callbacks only onTransfer does any work, writing each chunk through
 * AttachmentWriter. An error raised there is kept in transferError and thrown by exec once
 * downloadFile returns. That way it goes through the same logging and exception mapping as any
 * other failure.
 */
package NorriTix;

import java.io.OutputStream;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class SharePointDownloadOperation implements OperationListener, RSBOperation {

    /**
     * Kept so that onTransfer can pass it to AttachmentWriter.
     */
    private RSBContext context;

    /**
     * Holds the first error thrown while writing a chunk.
     */
    private Throwable transferError;

    @Override
    public void exec(RSBContext context) throws RSBException {
        this.context = context;
        // Cleared for each call so that an error from an earlier run is not reported again.
        this.transferError = null;
        SharePointConnectionV1 connection = new SharePointConnectionV1(this);
        SharePointConnectorUtils.configureConnection(context, connection);
        // Refused on GAE after the connection is configured but before the library input is
        // checked.
        if (StringUtils.isGaePlatform()) {
            throw LocalizedMessages.newException("SharePoint Exception", "This operation is not supported in the GAE platform.", new Object[0]);
        }
        SharePointConnectorUtils.requireInput("library", context);

        String localFile = context.getInput("localfile");
        Object stream = context.getObject("FileDownloadStream");
        // siteurl, library and remotefile combine into the site, library and location used below.
        SharePointLocation filePath = SharePointConnectorUtils.createSharePointPath(context.getInput("siteurl"), context.getInput("library"), context.getInput("remotefile"));

        // An empty location means no remote file was given.
        if (StringUtils.isNullOrEmpty(filePath.location)) {
            throw LocalizedMessages.newException("SharePoint Exception", "The remote file must be specified.", new Object[0]);
        }
        try {
            connection.setSiteUrl(filePath.siteUrl);
            connection.setLibrary(filePath.library);
            connection.setLocalFile(localFile);

            // A stream from the context takes precedence; otherwise the local file path set just
            // above is used.
            if (stream instanceof OutputStream) {
                connection.setDownloadStream((OutputStream) stream);
            } else {
                connection.setLocalFile(localFile);
            }

            connection.downloadFile(filePath.location);
            // Errors caught in onTransfer do not leave the callback, so the first one is thrown
            // here to reach the catch below.
            if (transferError != null) {
                throw new Exception(transferError.getMessage(), transferError);
            }
            SharePointConnectorUtils.logConnection(context, connection);
            context.setOutput("result", "true");
            context.pushItem("Successfully download the document from document library " + context.getInput("library"), null);
        } catch (Exception e) {
            // Every failure is logged with the connection and then handed to throwMappedException.
            SharePointConnectorUtils.logConnectionError(context, connection, e);
            SharePointConnectorUtils.throwMappedException(context, e);
        }
    }

    @Override
    public String info() {
        return "";
    }

    @Override
    public void onStatus(int code, String text) {
    }

    @Override
    public void onLog(String recen, int code, String text) {
    }

    @Override
    public void onDisconnected(int code, String text) {
    }

    @Override
    public void onDirEntry(String a, String rec, String fullRec, String fiels, String b, String c, String d, boolean flag) {
    }

    @Override
    public void onFileInfo(String a, String b, String c, long code, String e, String f) {
    }

    @Override
    public void onProgress(int code) {
    }

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onHeader(String name, String value) {
    }

    @Override
    public void onStatusLine(int code, String b, String c) {
    }

    @Override
    public void onPrompt(String text, boolean[] flag) {
    }

    @Override
    public void onEntry(String a, String fileid, String f, String b, String file, boolean flag) {
    }

    /**
     * Each chunk is passed to AttachmentWriter, and its result becomes flag[0]. If the
     * write throws, flag[0] keeps its prior value and exec reports the error after the download.
     */
    @Override
    public void onTransfer(byte[] bytes, String fileName, String url, String length, boolean[] flag) {
        try {
            flag[0] = AttachmentWriter.write(context, bytes, flag[0]);
        } catch (Throwable t) {
            // Only the first error is kept; later ones are dropped.
            if (transferError == null) {
                transferError = t;
            }
        }
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onEnd(int code) {
    }

    @Override
    public void onWarning(String a, int code, String c) {
    }

    @Override
    public void onTransferProgress(int code, long size, int flag, byte[] data) {
    }
}
