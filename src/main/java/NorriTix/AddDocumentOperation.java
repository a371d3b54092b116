/*
 * Adds a document to a document library through SharePointConnectionV1, serving as both the
 * operation that exec runs and the listener the connection calls back. exec stores the context,
 * configures the connection and calls addDocument. onTransfer passes received bytes to
 * AttachmentWriter using that stored context. A failure in onTransfer is kept in a field and
 * rethrown by exec after addDocument returns.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Uploads a document to a library. Of the listener callbacks, only onTransfer does any work.
 */
public class AddDocumentOperation implements OperationListener, RSBOperation 
{

	private RSBContext context;
	/**
	 * Holds the first failure from onTransfer in the current exec call; null means none.
	 */
	private Throwable transferError;
	@Override
	public void exec(RSBContext context) throws RSBException 
	{
			this.context = context;
			// Cleared on each call so an error from an earlier run does not fail this one.
			this.transferError = null;
			SharePointConnectionV1 connection = new SharePointConnectionV1(this);
			SharePointConnectorUtils.configureConnection(context, connection);
			
			if(StringUtils.isPlatformHttpAvailable())
			{
				StringUtils.initHttpClient(context, (String[]) null);
				connection.config("UsePlatformHTTPClient=true");
			}
			
			// Only library is checked here; siteURL and remotefile are read without a check.
			SharePointConnectorUtils.requireInput("library", context);
			
			// The comment falls back to an empty string when it is not given.
			String comment = SharePointConnectorUtils.getInputOrDefault("comment", context, "");
			String localFile = context.getInput("localFile");
			SharePointLocation location = SharePointConnectorUtils.createSharePointPath(context.getInput("siteURL"), context.getInput("library"), context.getInput("remotefile"));
			try
			{
				// A null or empty localFile leaves the connection's local file unset.
				if(!StringUtils.isNullOrEmpty(localFile))
				{
					connection.setLocalFile(localFile);
				}
				
				connection.setSiteUrl(location.siteUrl);
				connection.setLibrary(location.library);
				connection.addDocument(location.location, comment);
				// Transfer errors caught in onTransfer surface here, after addDocument returns.
				if(transferError != null)
				{
					// A Throwable that is not an Exception is wrapped, so the catch below maps it
					// like any other failure.
					throw transferError instanceof Exception ? (Exception) transferError : new Exception(transferError);
				}
				
				 context.setOutput("result", "true");
		         context.pushItem("Successfully added the document to document library " + context.getInput("library"), null);
			}
			catch(Exception e)
			{
				// Failures inside this try, including a rethrown transfer error, go through
				// throwMappedException.
				SharePointConnectorUtils.throwMappedException(context, e);
			}		
		
	}

	@Override
	public String info() 
	{
		return "";
	}

	@Override
	public void onStatus(int code, String text) {
		
	}

	@Override
	public void onLog(String text01, int code, String text) {
		
	}

	@Override
	public void onDisconnected(int code, String text) {
		
	}

	@Override
	public void onDirEntry(String text01, String text02, String text03, String text04, String text05,
			String text06, String text07, boolean flag) {
		
	}

	@Override
	public void onFileInfo(String text01, String text02, String text03, long code, String text04,
			String text05) {
		
	}

	@Override
	public void onProgress(int code) {
		
	}

	@Override
	public void onError(int code, String text) {
		
	}

	@Override
	public void onHeader(String text01, String text02) {
		
	}

	@Override
	public void onStatusLine(int code, String text01, String text02) {
		
	}

	@Override
	public void onPrompt(String text, boolean[] flag) {
		
	}

	@Override
	public void onEntry(String text01, String text02, String text03, String text04, String text05,
			boolean flag) {
		
	}

	@Override
	public void onTransfer(byte[] data, String text01, String text02, String text03,
			boolean[] flag) 
	{	
		// Any Throwable is caught so it never leaves this callback. Only the first is kept, and
		// later ones are dropped.
		try
		{
			flag[0] = AttachmentWriter.write(context, data, flag[0]);
		}
		catch(Throwable t1)
		{
			if(transferError == null)
			{
				transferError = t1;
			}
		}
	}

	@Override
	public void onMessage(String text) {
		
	}

	@Override
	public void onEnd(int code) {
		
	}

	@Override
	public void onWarning(String text01, int code, String text02) {
		
	}

	@Override
	public void onTransferProgress(int code, long value, int flag, byte[] data) {
		
	}

}
