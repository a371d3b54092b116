package NorriTix;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output of an archive writer: the bytes go on to the target, when there is one, and to the
 * writer's listener through reportChunk when the writer streams (WriteToProgressEvent).
 */
class ProgressOutputStream extends FilterOutputStream {
  private final CompressionBase writer;
  private final String name;

  ProgressOutputStream(OutputStream target, CompressionBase writer, String name) {
    super(target);
    this.writer = writer;
    this.name = name;
  }

  @Override
  public void write(int b) throws IOException {
    write(new byte[] { (byte) b }, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (out != null) {
      out.write(b, off, len);
    }
    writer.processedBytes += len;
    if (writer.isStreaming() && len > 0) {
      writer.notifyDataProgress(java.util.Arrays.copyOfRange(b, off, off + len), len, name, writer.processedBytes);
    }
  }

  @Override
  public void flush() throws IOException {
    if (out != null) {
      out.flush();
    }
  }

  @Override
  public void close() throws IOException {
    if (out != null) {
      out.close();
    }
  }
}
