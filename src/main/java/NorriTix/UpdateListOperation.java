/*
 * Updates properties of a list through SharePointConnectionV4, making one setListProperty call per
 * non-empty input, then reports success. The class also serves as the connection's handler. Only
 * writeBytes has a body, and it passes received bytes to AttachmentWriter with the context that
 * exec stores first. Failures are logged on the connection and converted by throwMappedException.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class UpdateListOperation implements OperationHandler , RSBOperation {

	/**
	 * Set at the start of exec and read by writeBytes.
	 */
	private RSBContext context;
	
	@Override
	public void exec(RSBContext context) throws RSBException 
	{
		this.context = context;
		SharePointConnectionV4 connection = new SharePointConnectionV4(this);
		SharePointConnectorUtils.configureConnection(context, connection);
		if(StringUtils.isPlatformHttpAvailable())
		{
			StringUtils.initHttpClient(context, (String[]) null);
			connection.config("UsePlatformHTTPClient=true");
		}
		
		// list is read without a required-input check and passed as is to every property call.
		String list = context.getInput("list");
		try
		{
			// Each property is changed only when its input is non-null and non-empty, so an input
			// cannot set a property to an empty value.
			if(!StringUtils.isNullOrEmpty(context.getInput("allowmultiresponses")))
			{
				// Calls run in this fixed order. If one fails, the earlier properties have already
				// been sent and are not rolled back here.
				connection.setListProperty(list, "AllowMultiResponses", context.getInput("allowmultiresponses"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("description")))
			{
				connection.setListProperty(list, "Description", context.getInput("description"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("direction")))
			{
				connection.setListProperty(list, "Direction", context.getInput("direction"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("enableassignedtoemail")))
			{
				connection.setListProperty(list, "EnableAssignedToEmail", context.getInput("enableassignedtoemail"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("enableattachments")))
			{
				connection.setListProperty(list, "EnableAttachments", context.getInput("enableattachments"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("enablemoderation")))
			{
				connection.setListProperty(list, "EnableModeration", context.getInput("enablemoderation"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("enableversioning")))
			{
				connection.setListProperty(list, "EnableVersioning", context.getInput("enableversioning"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("hidden")))
			{
				connection.setListProperty(list, "Hidden", context.getInput("hidden"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("multipledatalist")))
			{
				connection.setListProperty(list, "MultipleDataList", context.getInput("multipledatalist"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("ordered")))
			{
				connection.setListProperty(list, "Ordered", context.getInput("ordered"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("showuser")))
			{
				connection.setListProperty(list, "ShowUser", context.getInput("showuser"));
				SharePointConnectorUtils.logConnection(context, connection);
			}
			
			if(!StringUtils.isNullOrEmpty(context.getInput("title")))
			{
				// Title has no log of its own; the log after the last block covers it.
				connection.setListProperty(list, "Title", context.getInput("title"));				
			}
			
			SharePointConnectorUtils.logConnection(context, connection);
		}
		catch (Exception e) 
		{
			// The error is logged against the connection before throwMappedException is called.
			SharePointConnectorUtils.logConnectionError(context, connection, e);
			SharePointConnectorUtils.throwMappedException(context, e);
		}
		
		 // With no property inputs given, no call is made and the result is still success.
		 context.setOutput("result", "success");
	     context.pushItem();
		

	}

	@Override
	public String info() {
		return "";
	}

	/**
	 * Handler callbacks other than writeBytes ignore their arguments.
	 */
	@Override
	public void writeFlagged(String name, String type, String value, boolean flag,
			String detail) {
		
	}

	@Override
	public void writeText(String name, String type, String value, String text, String detail) {
		
	}

	@Override
	public void writeNumbered(String name, String type, String value, String text, int number) {
		
	}

	@Override
	public void writeCode(int code, String message) {
		
	}

	@Override
	public void writeDetailed(String name, int start, int end, String type, String value,
			String text, String source, int count, String detail) {
		
	}

	@Override
	public void writePair(String name, String value) {
		
	}

	@Override
	public void writeQuad(String name, String type, String value, String detail) {
		
	}

	@Override
	public void writeBytes(byte[] data, String name, String type, String value,
			boolean[] flags) 
	{	
		try
		{
			// flags[0] is fed back into each write, so state carries from one chunk to the next.
			flags[0] = AttachmentWriter.write(context, data, flags[0]);
		}
		catch(Throwable th)
		{
			// A Throwable from the writer is rethrown unchecked, so it leaves this callback
			// instead of being stored.
			throw new RuntimeException(th);
		}
	}

	@Override
	public void writeLine(String line) {
		
	}

}
