/*
 * Adds users to a role through a connection client that it configures from the operation context.
 * exec builds one user per loginname input, adds the name, email and notes inputs found at the
 * same index, and then adds all users to the role input. It then writes the first user's fields,
 * the role and a True result as one output item. The client reports back through the listener
 * methods here; only onData acts, by writing attachment data through AttachmentWriter.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class UserRecordOperation implements ConnectionEventListener, RSBOperation
{

	private SharePointConnectionV2 client;
    private RSBContext context;
    public UserRecordOperation(){}

	public void exec(RSBContext context) throws RSBException {
		int x=0;
        this.context = context;
		// This object is passed in as the listener, so client callbacks arrive at the methods
		// below.
		client = new SharePointConnectionV2(this);
        SharePointConnectorUtils.configureConnection(context, client);
        if (StringUtils.isPlatformHttpAvailable()){
            StringUtils.initHttpClient(context, null);
            client.config("UsePlatformHTTPClient=true");
        }
        // loginname must be present and role is required before any users are built.
        SharePointConnectorUtils.requireInputPresent("loginname", context);
        SharePointConnectorUtils.requireInput("role", context);
        try{
           	for (x=0; x<context.getInputCount("loginname"); x++){
            	client.addUser();
                if (context.getInputCount("loginname")>x)
                	client.setUserLoginName(x, context.getInput("loginname", x));
                // Optional fields are matched by index; with two login names and one email, only
                // user 0 gets an email.
                if (context.getInputCount("name")>x)
                	client.setUserName(x, context.getInput("name", x));
                if (context.getInputCount("email")>x)
                	client.setUserEmail(x, context.getInput("email", x));
                if (context.getInputCount("notes")>x)
                	client.setUserNotes(x, context.getInput("notes", x));
           	}
           	client.addUsersToRole(context.getInput("role"));
        }catch (TableException cex){
        	SharePointConnectorUtils.logConnectionError(context, client, cex);
        	// Client failures are logged with the connection state before being passed to the
        	// mapping helper.
        	SharePointConnectorUtils.throwMappedException(context, cex);
        }
        // Only user 0 is reported even when several users were added; the +"" turns a null value
        // into the text "null".
        context.setOutput("name", client.getUserName(0));
        context.setOutput("loginname", client.getUserLoginName(0));
        context.setOutput("email", client.getUserEmail(0)+"");
        context.setOutput("notes", client.getUserNotes(0)+"");
        context.setOutput("role", context.getInput("role")+"");
        context.setOutput("Result", "True");
        context.pushItem();
        SharePointConnectorUtils.logConnection(context, client);
	}

    public String info(){return "";}


	@Override
	public void onError(int code, String description) {
		
		
	}

	@Override
	public void onRecord(String id, String name, String url, String type, String value) {
		
		
	}

	@Override
	public void onItem(String name, boolean flag, String id, String url, long size,
			String date) {
		
		
	}

	@Override
	public void onData(byte[] data, String name, String url, String type,
			boolean[] handled) {
		try{
			// handled[0] is both read and written; if writing throws, the flag keeps its earlier
			// value.
			handled[0] = AttachmentWriter.write(context, data, handled[0]);
		} catch (Throwable e) {
			/* squish */
		}
	}

	@Override
	public void onLog(String message) {
		
	}

	@Override
	public void onEntry(String id, String name, boolean isFolder, boolean isHidden,
			String url, String type, String owner, String date) {
		
	}
}
