package NorriTix;

import rssbus.RSBException;

/**
 * Sends one block of a blob on its own client.
 */
public class ChunkUploadTask {
  private final int number;
  private final String containerName;
  private final String blobName;
  private final String blockId;
  private final byte[] data;
  private final ConnectionConfig config;

  public ChunkUploadTask(int number, String containerName, String blobName, String blockId, byte[] data, ConnectionConfig config) {
    this.number = number;
    this.containerName = containerName;
    this.blobName = blobName;
    this.blockId = blockId;
    this.data = data;
    this.config = config;
  }

  public void run() throws RSBException {
    BlobClient client = new BlobClient(config);
    client.setContainer(containerName);
    try {
      client.putBlock(blobName, blockId, data);
    } catch (RSBException ex) {
      throw new RSBException(ex.getCode(), "Block " + number + " of '" + blobName + "': " + ex.getMessage());
    } finally {
      client.disconnect();
    }
  }
}
