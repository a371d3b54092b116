package NorriTix;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the raw bytes of a response into a local file, from its start or appended.
 */
public class LocalFileStream implements ByteSink {
  private final String path;
  private final boolean append;
  private FileOutputStream out;

  public LocalFileStream(String path, boolean append) {
    this.path = path;
    this.append = append;
  }

  @Override
  public void write(byte[] data, int offset, int length) throws IOException {
    if (out == null) {
      out = new FileOutputStream(path, append);
    }
    out.write(data, offset, length);
  }

  @Override
  public void close() throws IOException {
    if (out == null) {
      out = new FileOutputStream(path, append);
    }
    out.close();
  }
}
