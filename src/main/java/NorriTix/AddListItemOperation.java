/*
 * Adds list items through an RSBConnection from the inputs of one operation call, then writes the
 * outcome as outputs. exec configures the connection and fills either one item from paired name
 * and value inputs or several items from itemcount and fieldname inputs. It then sends them with
 * the command field. The connection calls back into this object while it runs. Only onData acts:
 * it writes attachment data through the stored context and keeps the first failure for exec to
 * raise after sending.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class AddListItemOperation implements StatusListener, RSBOperation {
    private RSBContext context;

    // The first failure raised while writing attachment data in onData, if any.
    private Exception dataError;

    /**
     * The list command the items are sent with: New here, Update or Delete in the subclasses.
     */
    protected String command = "New";

    @Override
    public void exec(RSBContext context) throws RSBException {
        // onData runs during sendItems and writes through this context, so the context is kept
        // here. Clearing dataError stops a failure from an earlier call on this object from being
        // reported again.
        this.context = context;
        this.dataError = null;
        RSBConnection connection = new RSBConnection(this);
        SharePointConnectorUtils.configureConnection(context, connection);
        if (StringUtils.isPlatformHttpAvailable()) {
            StringUtils.initHttpClient(context, (String[])null);
            connection.config("UsePlatformHTTPClient=true");
        }

        SharePointConnectorUtils.requireInput("list", context);

        try {
            connection.setListName(context.getInput("list"));
            if (!StringUtils.isNullOrEmpty(context.getInput("continueonerror"))) {
                connection.config("ContinueOnError=" + context.getInput("continueonerror"));
            }
        } catch (Exception ex) {
            SharePointConnectorUtils.logConnectionError(context, connection, ex);
            throw new ConnectorException(ex);
        }

        int num_nvps = context.getInputCount("name");
        int num_vals = context.getInputCount("value");
        // This check runs before the itemcount branch is chosen, so a mismatch fails even when
        // names and values go unused. Example: two name inputs and one value input throw here.
        if (num_nvps != num_vals) {
            throw LocalizedMessages.newException("SharePoint Exception", "Your parameter names and values must contain the same number of entries.", new Object[0]);
        } else {
            try {
                if (!StringUtils.isNullOrEmpty(context.getInput("subfolder"))) {
                    connection.config("Subfolder=" + context.getInput("subfolder"));
                }

                int num_rows;
                if (!StringUtils.isNullOrEmpty(context.getInput("itemcount"))) {
                    num_rows = StringUtils.toInt(context.getInput("itemcount"));

                    // Each of the itemcount rows gets one field per fieldname input. Field k's
                    // value comes from the input named by that fieldname, at index i. Its format
                    // defaults to "String" when the k-th format input is empty.
                    for(int i = 0; i < num_rows; ++i) {
                        connection.addItem();
                        int num_cols = context.getInputCount("fieldname");
                        connection.setFieldCount(i, num_cols);

                        for(int k = 0; k < connection.getFieldCount(i); ++k) {
                            connection.setFieldIndex(i, k);
                            String name = context.getInput("fieldname", k);
                            connection.setFieldName(i, name);
                            connection.setFieldValue(i, SharePointConnectorUtils.convertInputValue(context.getInput(name, i), StringUtils.defaultIfEmpty(context.getInput("format", k), "String")));
                        }
                    }
                } else {
                    connection.addItem();
                    // Index of the item just added: if there were no items before, the count is
                    // now 1 and the index 0.
                    num_rows = connection.getItemCount() - 1;
                    connection.setFieldCount(num_rows, num_vals);

                    for(int j = 0; j < num_vals; ++j) {
                        // Unlike the itemcount path, the format input is passed without a default
                        // here.
                        String value = SharePointConnectorUtils.convertInputValue(context.getInput("value", j), context.getInput("format", j));
                        connection.setFieldIndex(num_rows, j);
                        connection.setFieldName(num_rows, context.getInput("name", j));
                        connection.setFieldValue(num_rows, value);
                    }
                }

                // Set before sending; the single-item path later reads ows_ID from item 0 of the
                // connection.
                connection.config("ReturnItems=True");
                connection.sendItems(command);
            } catch (TableException tableEx) {
                SharePointConnectorUtils.logConnectionError(context, connection, tableEx);
                // In itemcount mode a TableException with code 909 is logged but not raised, and
                // the outputs below are still written. Any other code, or any code in single-item
                // mode, is mapped and thrown.
                if (StringUtils.isNullOrEmpty(context.getInput("itemcount")) || tableEx.getErrorCode() != 909) {
                    SharePointConnectorUtils.throwMappedException(context, tableEx);
                }
            }

            // This is checked after the send, so an attachment write failure fails the call even
            // when sendItems returned normally.
            if (this.dataError != null) {
                SharePointConnectorUtils.logConnectionError(context, connection, this.dataError);
                throw new ConnectorException(this.dataError);
            }

            SharePointConnectorUtils.logConnection(context, connection);
            if (!StringUtils.isNullOrEmpty(context.getInput("itemcount"))) {
                context.setOutput("soapresponse", connection.config("SOAPResponse"));
                context.pushItem();
            } else {
                // Each setOutput before a pushItem belongs to that pushed item: first a row count
                // of 1, then the new item's id with result true.
                context.setOutput("@affectedrows", "1");
                context.pushItem();
                context.setOutput("id", connection.getItemField(0, "ows_ID"));
                context.setOutput("result", "true");
                context.pushItem("Successfully added items to " + context.getInput("list"), null);
            }

        }
    }

    @Override
    public String info() {
        return "";
    }

    /**
     * Every callback except onData is ignored.
     */
    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onData(byte[] data, String name, String type, String detail, boolean[] flags) {
        try {
            // Errors are recorded and reported by exec. On failure, flags[0] keeps its value.
            flags[0] = AttachmentWriter.write(this.context, data, flags[0]);
        } catch (Throwable ex) {
            // Only the first failure is kept, and later ones are dropped. A Throwable that is not
            // an Exception is wrapped so that dataError can hold it.
            if (this.dataError == null) {
                this.dataError = ex instanceof Exception ? (Exception) ex : new RuntimeException(ex);
            }
        }

    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onCode(int code, String message) {
    }

    @Override
    public void onDetails(int code, String message, String detail, String extra) {
    }
}
