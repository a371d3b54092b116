package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The part of a storage request that S3Client, BlobClient and AzureFileStorage share: the headers
 * set on the opened connection, the body written when there is one, the response code read; and
 * a download relayed to a response handler; an XML reply read.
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

  /**
   * Reads the stream into the handler's data events (read and dropped without a handler) until it
   * ends or stopped says so.
   */
  static void relay(InputStream in, StreamResponseHandler handler, int chunk, BooleanSupplier stopped) throws IOException {
    byte[] buffer = new byte[chunk];
    long offset = 0;
    int n;
    while (!stopped.getAsBoolean() && (n = in.read(buffer)) > 0) {
      if (handler != null) {
        handler.onData(StreamResponseHandler.DATA_EVENT, offset, n, java.util.Arrays.copyOf(buffer, n));
      }
      offset += n;
    }
  }

  /**
   * The reply as an XML document; one that does not read fails with the code given.
   */
  static org.w3c.dom.Document xml(HttpURLConnection con, String code) throws rssbus.RSBException {
    try (InputStream in = con.getInputStream()) {
      javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return f.newDocumentBuilder().parse(in);
    } catch (Exception ex) {
      throw new rssbus.RSBException(code, "Could not read the response: " + StringUtils.describe(ex), ex);
    }
  }
}
