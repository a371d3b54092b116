package NorriTix;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

/**
 * Uploads a stream, file or inline data by a two-step POST: a first request that must redirect,
 * then the content sent to the redirect target.
 */
public class FileUploadOperation implements RSBOperation {
	private InputStream inputStream;
	private TransferOptions options = new TransferOptions();

	public FileUploadOperation() {

	}

	public FileUploadOperation(InputStream stream) {
		this.inputStream = stream;
	}
	
	@Override
	public void exec(RSBContext context) throws RSBException {
		
		// ChunkSize is given in megabytes, so the default 64 becomes 64 * 1024 * 1024 = 67108864
		// bytes per read buffer.
		int chunkSize = StringUtils.toInt(context.getInput("ChunkSize"), 64) * 1024 * 1024; // Default to 64MB
		this.options.load(context, WriteMode.Kind.APPEND_TO_FILE);
		String names[] = {"user.name"};
		String values[] = {this.options.getUserName()};
		// Sends the configured user name as the user.name header on the requests.
		this.options.setHeaders(names, values);

		/*
		 * Now deal with how to get the input the parameters.
		 * Look for a stream in:
		 * 		1) In RSBContext
		 *		2) Construction inputStream
		 *		3) Options FileName
		 * 		4) Options Data
		 */
		InputStream stream = (InputStream) context.getObject("fileinputstream");
		// A stream placed in the context replaces one given to the constructor.
		if (stream != null)
			this.inputStream = stream;

		// The file path is opened only when neither the context nor the constructor gave a stream;
		// with no path either, the inline data is sent instead.
		if (this.inputStream == null) {
			if (options.getFilePath() != null) {
				try {
					this.inputStream = new FileInputStream(options.getFilePath());
				}
				catch (FileNotFoundException fnfe) {
					throw new RSBException("", "File not found: " + options.getFilePath());
				}
			}
		}

		boolean bSuccess = false;
		boolean bAllSent = true;
		if (this.inputStream != null) {
			try {
				while (true) {					
					byte[] data = new byte[chunkSize];
					int retCount = inputStream.read(data, 0, chunkSize);
						
					if (0 >= retCount) 
						break; // we're at the end!
						
					// Each read becomes its own upload, so a short read in mid-stream also sends a
					// smaller chunk. Success is true only if every chunk was sent.
					if (retCount == chunkSize) {
						bAllSent &= uploadChunk(context, options, data);
					}
					else
					{
						// A short read is copied to an array of exactly retCount bytes so the
						// unfilled tail of the buffer is not uploaded.
						ByteAccumulator ba = new ByteAccumulator();
						ba.write(data, 0, retCount);
							
						byte[] remainder = ba.toByteArray();
						bAllSent &= uploadChunk(context, options, remainder);
					}
					bSuccess = bAllSent;
				}
			}
			catch (IOException ioe) {
				bSuccess = false;
			}
			finally {
				try {
					inputStream.close();
				}
				catch (IOException ioe) {}
			}
    	}
		else // just use the data!
		{ 
			byte[] content = StringUtils.toBytes(options.getData());
					
			bSuccess = uploadChunk(context, options, content);
		}

		// Clears every attribute so the pushed item carries only Success.
		context.getOutputItem().clearAttrs("*");

		context.setOutput("Success", StringUtils.fromBoolean(bSuccess)); 

		context.pushItem();
	}

	/**
	 * The first POST has no body and must not follow redirects; its Location header gives the URL
	 * that receives the content. Without a Location header nothing is sent and false is returned.
	 */
	private boolean uploadChunk(RSBContext context, TransferOptions options, byte[] content) throws RSBException
	{
		boolean bSuccess = false;

		HttpRequest req = new HttpRequest(context);
		req.setUrl("", options.getUrl());
		req.config.setFollowRedirects(false);
		try {
			req.send("post");
		}
		catch (RSBException e) {
			// A 307 redirect is expected here. Other error codes are not
			if (req.executor.getStatusCode() != 307) {
				throw e;
			}
		}

		Hashtable<String,String> headers = req.executor.getHeaders();
		bSuccess = headers.containsKey("location");
		if (bSuccess) {
			String uploadUrl = headers.get("location");

			HttpRequest uploadReq = new HttpRequest(context);
			uploadReq.setUrl("", uploadUrl);
			uploadReq.executor.setBody(content);
			uploadReq.send("post");
		}

		return bSuccess;
	}

	@Override
	public String info() {
		return "";
	}

}
