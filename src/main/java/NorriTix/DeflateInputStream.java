package NorriTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Deflate data inflated as it is read (DeflateDecoderBase, or the decoder given, as Deflate64's
 * DeflateTableSetup): begin readies it, read gives the bytes.
 */
class DeflateInputStream extends InputStream {
  private final InputStream in;
  private final DeflateDecoderBase decoder;
  private final byte[] chunk = new byte[8192];
  private byte[] ready = new byte[0];
  private int at;

  DeflateInputStream(InputStream in) {
    this(in, new DeflateDecoderBase());
  }

  DeflateInputStream(InputStream in, DeflateDecoderBase decoder) {
    this.in = in;
    this.decoder = decoder;
  }

  void begin() throws IOException {
    decoder.prepare();
  }

  @Override
  public int read() throws IOException {
    while (at == ready.length) {
      if (decoder.isFinished()) {
        return -1;
      }
      if (!decoder.decode()) {
        int n = in.read(chunk, 0, chunk.length);
        if (n < 0) {
          throw new ArchiveException(104, "The deflate data ends too soon.");
        }
        decoder.bitReader.setInput(chunk, 0, n);
      }
      ready = decoder.decoded.toByteArray();
      decoder.decoded.reset();
      at = 0;
    }
    return ready[at++] & 0xFF;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int n = 0;
    while (n < len) {
      if (at == ready.length && n > 0) {
        break;
      }
      int c = read();
      if (c < 0) {
        return n == 0 ? -1 : n;
      }
      b[off + n++] = (byte) c;
    }
    return n;
  }
}
