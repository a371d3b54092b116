/*
 * Lists the stored versions of one file in a library through a SharePointConnectionV1 and pushes
 * one output item per version. exec configures the connection, checks the platform and the
 * required inputs, and calls listVersions. It then reads each version back by index. This object
 * serves as the connection's listener, but only onAttachmentData does any work.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class VersionListOperation implements OperationListener, RSBOperation {

    private RSBContext context;

    @Override
    public void exec(RSBContext context) throws RSBException {
        this.context = context;
        SharePointConnectionV1 conn = new SharePointConnectionV1(this);
        SharePointConnectorUtils.configureConnection(context, conn);

        // This check runs after the connection is configured but before any input is read, so an
        // unsupported platform fails even when inputs are missing.
        if (StringUtils.isGaePlatform()) {
            throw LocalizedMessages.newException("SharePoint Exception",
                    "This operation is not supported in the GAE platform.", new Object[0]);
        }

        SharePointConnectorUtils.requireInput("library", context);
        SharePointConnectorUtils.requireInput("file", context);

        conn.setLibrary(context.getInput("library"));

        String file = context.getInput("file");

        try {
            // Failures from listing, logging or the output loop are caught below. Errors thrown
            // earlier, in configuration or in the checks above, leave exec without going through
            // the logging and mapping below.
            conn.listVersions(file);

            SharePointConnectorUtils.logConnection(context, conn);

            for (int i = 0; i < conn.getVersionCount(); i++) {
                context.setOutput("comments", conn.getVersionComments(i));
                context.setOutput("createby", conn.getVersionCreatedBy(i));
                context.setOutput("date", conn.getVersionDate(i));
                // Concatenating an empty string turns the size into its decimal text, so 2048
                // becomes "2048".
                context.setOutput("size", conn.getVersionSize(i) + "");
                context.setOutput("url", conn.getVersionUrl(i));
                context.setOutput("version", conn.getVersionLabel(i));
                // The item name joins the file and its label, so report.docx at label 3.0 is
                // pushed as "report.docx version: 3.0".
                context.pushItem(file + " version: " + conn.getVersionLabel(i), null);
            }

        } catch (Exception e) {
            SharePointConnectorUtils.logConnectionError(context, conn, e);
            // The error is logged with the connection first, and only then handed on for mapping.
            SharePointConnectorUtils.throwMappedException(context, e);
        }

    }

    @Override
    public String info() {
        return "";
    }

    /**
     * The remaining callbacks ignore their events, because version data is read from the
     * connection's getters after listVersions returns.
     */
    @Override
    public void onResponse(int code, String message) {

    }

    @Override
    public void onField(String name, int type, String value) {

    }

    @Override
    public void onWarning(int code, String message) {

    }

    @Override
    public void onListItem(String name, String title, String url, String author, String created, String modified,
            String type, boolean flag) {

    }

    @Override
    public void onFile(String name, String url, String author, long size, String created,
            String modified) {

    }

    @Override
    public void onCount(int count) {

    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onAttribute(String name, String value) {

    }

    @Override
    public void onProperty(int index, String name, String value) {

    }

    @Override
    public void onFolder(String name, boolean[] cancel) {

    }

    @Override
    public void onList(String name, String title, String url, String type, String description,
            boolean hidden) {

    }

    @Override
    public void onAttachmentData(byte[] data, String attachName, String url, String ext,
            boolean[] cancel) {
        try {
            // The writer's result becomes the new cancel flag that the caller reads back. Any
            // Throwable from the writer is caught here, and cancel[0] then keeps its previous
            // value.
            cancel[0] = AttachmentWriter.write(context, data, cancel[0]);
        } catch (Throwable t) {
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onPage(int page) {

    }

    @Override
    public void onUser(String name, int id, String email) {

    }

    @Override
    public void onPageState(int page, long position, int pageSize, byte[] state) {

    }
}
