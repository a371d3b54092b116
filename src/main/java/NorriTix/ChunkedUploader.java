package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Uploads a stream to an S3 bucket in parts of ChunkSize megabytes (5 by default, the smallest S3
 * takes): a stream that fits in one part is written whole, a longer one as a multipart upload.
 */
public class ChunkedUploader {
  private final ConnectionConfig settings;

  public ChunkedUploader(ConnectionConfig settings) {
    this.settings = settings;
  }

  public void upload(String bucket, String key, InputStream stream) throws RSBException {
    int chunkSize = Math.max(1, StringUtils.toInt(settings.getAttr("ChunkSize"), 5)) * 1024 * 1024;
    S3Connection client = new S3Connection(settings);
    client.setBucket(bucket);
    try {
      client.setContentType(ConnectionUtils.getContentType(key, settings.getAttr("ExtensionMap")));
      byte[] part = stream.readNBytes(chunkSize);
      if (part.length < chunkSize) {
        client.setUploadStream(new java.io.ByteArrayInputStream(part));
        client.createObject(key);
        return;
      }
      String uploadId = client.startMultipartUpload(key);
      ArrayList<String> etags = new ArrayList<String>();
      while (part.length > 0) {
        etags.add(client.uploadPart(key, uploadId, etags.size() + 1, part));
        part = stream.readNBytes(chunkSize);
      }
      client.completeMultipartUpload(key, uploadId, etags);
    } catch (IOException ex) {
      throw new RSBException("S3Storage", "Could not read the data to upload: " + StringUtils.describe(ex), ex);
    } finally {
      client.disconnect();
    }
  }
}
