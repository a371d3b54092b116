package NorriTix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Compresses one stream into a gzip file whose header holds the file name, deflating through
 * java.util.zip.
 */
public class GzipWriter extends StreamingArchive {
  private InputStream input;
  private String fileName = "";

  public GzipWriter(Object listener) {
    super(listener);
  }

  public void setOutput(OutputStream output) {
    outputStream = output;
  }

  public void setInput(InputStream input) {
    this.input = input;
  }

  public void setFileName(String name) {
    fileName = name == null ? "" : name;
  }

  public void compress() throws ArchiveException {
    if (isBusy()) failWith(125, "Component is busy.");
    if (outputStream == null) failWith(119, "No output would be produced. Specify an output stream.");
    boolean[] skip = { false };
    notifyEvent(0, skip);
    if (skip[0]) {
      return;
    }
    state = 2;
    processedBytes = 0;
    try {
      OutputStream out = new ProgressOutputStream(outputStream, this, fileName);
      byte[] name = fileName.getBytes(StandardCharsets.ISO_8859_1);
      long mtime = System.currentTimeMillis() / 1000;
      out.write(new byte[] { 0x1F, (byte) 0x8B, 8, (byte) (name.length > 0 ? 8 : 0),
          (byte) mtime, (byte) (mtime >> 8), (byte) (mtime >> 16), (byte) (mtime >> 24), 0, (byte) 255 });
      if (name.length > 0) {
        out.write(name);
        out.write(0);
      }
      CRC32 crc = new CRC32();
      Deflater deflater = new Deflater(compressionLevel, true);
      DeflaterOutputStream deflated = new DeflaterOutputStream(new java.io.FilterOutputStream(out) {
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
          out.write(b, off, len);
        }

        @Override
        public void close() {
        }
      }, deflater);
      byte[] buf = new byte[BUFFER_SIZE];
      long size = 0;
      int n;
      try {
        while ((n = input.read(buf)) > 0) {
          crc.update(buf, 0, n);
          deflated.write(buf, 0, n);
          size += n;
        }
        deflated.finish();
      } finally {
        deflater.end();
      }
      long c = crc.getValue();
      out.write(new byte[] { (byte) c, (byte) (c >> 8), (byte) (c >> 16), (byte) (c >> 24),
          (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24) });
      out.flush();
      if (closeStreamAfterCompress) {
        input.close();
        outputStream.close();
      }
      notifyPercent(0);
    } catch (IOException e) {
      rethrow(e);
    } finally {
      state = 0;
    }
  }

  @Override
  protected void finishOperation() {
    input = null;
  }
}
