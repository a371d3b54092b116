/*
 * Sets the client name on a SharePoint connection from the required "name" input and returns that
 * name as one output item. The connection is configured from the context first, and a
 * TableException from setClientName is logged and passed to throwMappedException.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class ClientNameOperation implements RSBOperation
{
	private RSBContext context;
	private SharePointConnectionV2 client;

	@Override
	public void exec(RSBContext context) throws RSBException
	{
		// The context is kept in a field because processBytes writes attachments through it, so
		// exec must run before processBytes.
		this.context = context;

		client = new SharePointConnectionV2(null);
		SharePointConnectorUtils.configureConnection(context, client);

		if (StringUtils.isPlatformHttpAvailable())
		{
			StringUtils.initHttpClient(context, (String[]) null);
			client.config("UsePlatformHTTPClient=true");
		}

		// The input is checked only after the connection is configured, and before setClientName
		// reads it.
		SharePointConnectorUtils.requireInput("name", context);

		try
		{
			client.setClientName(context.getInput("name"));
		}
		catch (TableException ex)
		{
			SharePointConnectorUtils.logConnectionError(context, client, ex);
			SharePointConnectorUtils.throwMappedException(context, ex);
		}

		// The output echoes the input value and does not read anything back from the client.
		context.setOutput("name", context.getInput("name"));
		context.pushItem();

		SharePointConnectorUtils.logConnection(context, client);
	}

	public void onMessage(String message)
	{
	}

	public void onStatus(int statusCode, String statusMessage)
	{
	}

	public void processBytes(byte[] message, String contentType, String name, String contentDisposition, boolean[] skip)
	{
		try
		{
			skip[0] = AttachmentWriter.write(context, message, skip[0]);
		}
		catch(Throwable e)
		{
			// errors while writing the attachment are ignored
		}
	}

	@Override
	public String info()
	{
		return "";
	}
}
