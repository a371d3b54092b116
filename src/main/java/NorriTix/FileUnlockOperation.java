package NorriTix;

import rssbus.RSBContext;
import rssbus.RSBException;
import rssbus.RSBOperation;

public class FileUnlockOperation implements RSBOperation {
	@Override
	public String info() {
		return null;
	}

	@Override
	public void exec(RSBContext context) throws RSBException {
		String fileId = context.getInput("FileId");

		// A null or empty FileId fails before any request is sent.
		if(StringUtils.isNullOrEmpty(fileId)) {
			throw new RSBException("", "FileId is required.");
		}

		// The lock is sent as null (not empty!) to release it.
		String json = "{\"lock\":null}";

		// Reuses the lock request sender; the body alone makes this an unlock.
		BoxLockOperation.sendLockRequest(json, context, fileId);
	}
}
