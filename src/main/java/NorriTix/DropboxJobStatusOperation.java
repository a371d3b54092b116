/*
 * Queries the status of an asynchronous sharing job. exec posts the JobId input as a JSON body to
 * the job status endpoint and has a ResultFormatter parse the reply. onRows then turns the first
 * item's .tag attribute into the Status output. onRows writes to the context saved in exec, so
 * exec must run first.
 */
package NorriTix;

import java.util.ArrayList;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBItem;
import rssbus.RSBOperation;

public class DropboxJobStatusOperation implements RowHandler, RSBOperation {
    private static final String JOB_STATUS_URL = "https://api.dropboxapi.com/2/sharing/check_job_status";
    private RSBContext context;

    @Override
    public void exec(RSBContext context) throws RSBException {
        this.context = context;

        String jobId = context.getInput("JobId");
        StringBuilder postData = new StringBuilder();
        // A missing JobId stops the call before any request is made.
        if (jobId != null) {
            // escape the id so it cannot break out of the JSON string
            String escapedJobId = jobId.replace("\\", "\\\\").replace("\"", "\\\"");
            // Builds the JSON body by hand. For a JobId of ab"c, the quote is escaped and the body
            // becomes {"async_job_id":"ab\"c"}.
            postData.append("{\"" + "async_job_id" + "\":\"" + escapedJobId + "\"}");
        } else {
            throw new RSBException("Execute Request", "To query this table you have to specify a file Id.");
        }
        ConnectionItem call = new ConnectionItem(context.getInputItem());
        call.setUrl(JOB_STATUS_URL);
        call.setContentType("application/json");
        HttpSession session = new HttpSession(call);
        session.setBody(postData.toString());
        ResultFormatter handler = new ResultFormatter(context);
        // This object is registered as the formatter's handler, which is why it implements
        // RowHandler.
        handler.setHandler(this);
        handler.parseResponse(new HttpExecutor().post(session), "/json");
    }


    @Override
    public String info() {
        return null;
    }

    @Override
    public void onStart(RSBContext context) throws RSBException {
    }

    @Override
    public void onRows(ArrayList<RSBItem> rows) throws RSBException {
        // Only the first forwarded item is read. The status comes from its ".tag" attribute, and
        // nothing is pushed when that attribute is absent.
        RSBItem item = rows.get(0);
        String content = item.getAttr(".tag");
        if (content != null) {
            context.setOutput("Status", content);
            context.pushItem();
        }
    }
}
