package NorriTix;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * The part of a storage request that S3Client, BlobClient and AzureFileStorage share: the headers
 * set on the opened connection, the body written when there is one, the response code read.
 */
final class StorageRequest {
  private StorageRequest() {
  }

  static int send(HttpURLConnection con, Map<String, String> headers, byte[] body) throws IOException {
    for (Map.Entry<String, String> e : headers.entrySet()) {
      con.setRequestProperty(e.getKey(), e.getValue());
    }
    if (body != null) {
      con.setDoOutput(true);
      con.setFixedLengthStreamingMode(body.length);
      try (OutputStream out = con.getOutputStream()) {
        out.write(body);
      }
    }
    return con.getResponseCode();
  }
}
