package NorriTix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

/**
 * Text deflated into bytes: mode 0 raw DEFLATE (RFC 1951, as SAML's redirect binding sends it), 1
 * with the zlib wrapper.
 */
class DeflateBuffer {
  private int mode;
  private Deflater deflater;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void write(String text) {
    if (deflater == null) {
      deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, mode == 0);
    }
    deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
    drain();
  }

  /**
   * Ends the input: what is left is deflated.
   */
  public void finish() {
    if (deflater == null) {
      write("");
    }
    deflater.finish();
    drain();
    deflater.end();
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }

  private void drain() {
    byte[] chunk = new byte[4096];
    int n;
    while ((n = deflater.deflate(chunk)) > 0) {
      out.write(chunk, 0, n);
    }
  }
}
