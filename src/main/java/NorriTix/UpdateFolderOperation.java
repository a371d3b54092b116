/*
 * Updates one folder through a SharePointConnectionV2 client from the operation's inputs and
 * returns the result as one output item. exec configures the client, switches it to the platform
 * HTTP client when available, resets it, sets only the non-empty inputs on entry 0 and calls
 * updateFolder. The outputs are then read back from entry 0. A TableException is logged and handed
 * to throwMappedException.
 */
package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class UpdateFolderOperation implements RSBOperation {
	private SharePointConnectionV2 folderClient;
	private RSBContext context;

	@Override
	public void exec(RSBContext rsbc) throws RSBException {
		// The context is kept for writeChunk, which therefore needs exec to have run first.
		this.context = rsbc;
		folderClient = new SharePointConnectionV2(null);

		SharePointConnectorUtils.configureConnection(rsbc, folderClient);

		if(StringUtils.isPlatformHttpAvailable()){
			StringUtils.initHttpClient(rsbc, (String[]) null);
			folderClient.config("UsePlatformHTTPClient=true");
		}

		try {
			folderClient.reset();

			// An empty or missing input leaves that field untouched, so only supplied values are
			// sent.
			if(!StringUtils.isNullOrEmpty(rsbc.getInput("name"))) {
				folderClient.setFolderName(0, rsbc.getInput("name"));
			}

			if(!StringUtils.isNullOrEmpty(rsbc.getInput("description"))) {
				folderClient.setFolderDescription(0, rsbc.getInput("description"));
			}

			if(!StringUtils.isNullOrEmpty(rsbc.getInput("permissions"))) {
				// The permissions input is parsed as a long to hold 64-bit permission masks.
				folderClient.setFolderPermissions(0, Long.parseLong(rsbc.getInput("permissions").trim()));
			}

			if(!StringUtils.isNullOrEmpty(rsbc.getInput("newname"))) {
				folderClient.setFolderNewName(0, rsbc.getInput("newname"));
			}

			folderClient.updateFolder();
		} catch (TableException ce) {
			SharePointConnectorUtils.logConnectionError(rsbc, folderClient, ce);
			SharePointConnectorUtils.throwMappedException(rsbc, ce);
		}

		rsbc.setOutput("name", folderClient.getFolderName(0));
		rsbc.setOutput("description", folderClient.getFolderDescription(0));
		rsbc.setOutput("permissions", folderClient.getFolderPermissions(0) + "");

		rsbc.pushItem();

		SharePointConnectorUtils.logConnection(rsbc, folderClient);
	}

	@Override
	public String info() {
		return "";
	}

	public void onProgress(int i, String string) {
	}

	public void onStatus(String status) {
	}

	public void writeChunk(byte[] bytes, String name, String path, String mimeType, boolean[] lastChunk) {
		try{
			// lastChunk is a one-element in/out array: its flag is passed in and replaced by the
			// writer's result. Any failure is rethrown unchecked because the method declares no
			// exceptions.
			lastChunk[0] = AttachmentWriter.write(this.context, bytes, lastChunk[0]);
		}catch(Throwable t){ throw new RuntimeException(t); }
	}
}
