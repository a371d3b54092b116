package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import rssbus.RSBException;

/**
 * Uploads a stream to an S3 bucket in parts of ChunkSize megabytes (5 by default, the smallest S3
 * takes): a stream that fits in one part is written whole, a longer one as a multipart upload.
 * A Google Cloud Storage bucket gets a resumable upload in parts of ChunkSize megabytes.
 */
public class ChunkedUploader {
  private final ConnectionConfig settings;

  public ChunkedUploader(ConnectionConfig settings) {
    this.settings = settings;
  }

  public void upload(String bucket, String key, InputStream stream) throws RSBException {
    if (settings.getConnectionType() == ProviderType.GOOGLE_CLOUD_STORAGE) {
      uploadResumable(bucket, key, stream);
      return;
    }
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

  /**
   * Opens a resumable upload session, then PUTs the parts to the address it gives, each with its
   * Content-Range; the last part names the total size.
   */
  private void uploadResumable(String bucket, String key, InputStream stream) throws RSBException {
    int chunkSize = Math.max(1, StringUtils.toInt(settings.getAttr("ChunkSize"), 8)) * 1024 * 1024;
    HttpSession start = new HttpSession(request("https://storage.googleapis.com/upload/storage/v1/b/" + StringUtils.encodeUrl(bucket)
        + "/o?uploadType=resumable&name=" + StringUtils.encodeUrl(key)));
    start.execute("POST");
    String location = start.getResponseHeaders().get("location");
    try {
      long offset = 0;
      byte[] part = stream.readNBytes(chunkSize);
      do {
        byte[] next = part.length < chunkSize ? new byte[0] : stream.readNBytes(chunkSize);
        ConnectionItem put = request(location);
        put.setHeader("Content-Range", "bytes " + (part.length == 0 ? "*" : offset + "-" + (offset + part.length - 1)) + "/"
            + (next.length == 0 ? String.valueOf(offset + part.length) : "*"));
        HttpSession session = new HttpSession(put);
        session.setBody(part);
        session.execute("PUT");
        offset += part.length;
        part = next;
      } while (part.length > 0);
    } catch (IOException ex) {
      throw new RSBException("GCloudStorage", "Could not read the data to upload: " + StringUtils.describe(ex), ex);
    }
  }

  private ConnectionItem request(String url) throws RSBException {
    ConnectionItem item = new ConnectionItem(ItemFactory.create(settings.getItem()));
    item.setUrl(url);
    item.setAuthorization("Bearer " + settings.getAttr("token"));
    return item;
  }
}
