/*
 * Uploads a stream to a blob as separately uploaded blocks. The stream is cut into chunks whose
 * size comes from the ChunkSize setting, and each chunk gets a fresh block id registered on the
 * blob client before it is handed to a task pool capped by MaxThreads. The method then polls the
 * shared UploadState until the completed count reaches the number of chunks submitted. It rethrows
 * any recorded error and commits the block list only after that.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;

import rssbus.RSBException;

public class AzureBlobUploadManager {

	private final static Object LOCK = new Object();

	private final ConnectionConfig config;

	public AzureBlobUploadManager(ConnectionConfig config) {
		this.config = config;
	}

	public void upload(String containerName, String blobName, InputStream inputStream) throws RSBException {
		// ChunkSize is multiplied by 1024*1024, so the fallback 64 gives 67,108,864 bytes per
		// chunk buffer.
		int chunkSizeBytes = StringUtils.toInt(config.getSetting("ChunkSize"), 64) * 1024 * 1024;

		BlobClient blobClient = new BlobClient(config);
		blobClient.setContainer(containerName);
		blobClient.setBlockMode(true);
		blobClient.prepareBlob(blobName, 0, 0L);

		int chunkCount = 0;

		UploadState state = new UploadState();
		TaskExecutor threadPool = new TaskExecutor(state, StringUtils.toInt(config.getSetting("MaxThreads"), 5));

		while (true) {
			byte[] chunk = new byte[chunkSizeBytes];
			int read = 0;
			try {
				int len = inputStream.read(chunk, read, chunkSizeBytes - read);
				if (len > 0) {
					// On a short read the chunk is rebuilt from just the len bytes read. For
					// example, 10 bytes read into the 64 MiB buffer yield a 10-byte chunk.
					if (len != chunkSizeBytes) {
						ByteAccumulator ba = new ByteAccumulator();
						ba.write(chunk, 0, len);
						chunk = ba.toByteArray();
					}
					String blockId = StringUtils.encodeId(StringUtils.newId());
					// Ids are registered here in stream order, before the task is queued, whatever
					// order the tasks later finish in.
					blobClient.addBlockId(blockId, 1);
					threadPool.submit(new ChunkUploadTask(++chunkCount, containerName, blobName, blockId, chunk, config));
				} else {
					break;
				}
			} catch (IOException ex) {
				ConnectionStrings.logException(config.getConnectionInfo(), ex);
				throw new RSBException("AzureBlobConcurrentUploadManager", StringUtils.describe(ex));
			}
		}

		// wait until every submitted chunk has been processed
		while (true) {
			synchronized (LOCK) {
				StringUtils.waitOn(LOCK, 20);
			}
			// An empty stream leaves chunkCount at 0, so this check passes after the first wait.
			if (state.getCompletedCount() >= chunkCount) break;
		}

		if (state.getError() != null) {
			throw new RSBException("AzureBlobConcurrentUploadManager", StringUtils.describe(state.getError()));
		}

		// Reached only when every task has completed and none recorded an error.
		blobClient.commitBlockList(blobName, "");
	}
}
