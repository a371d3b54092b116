package NorriTix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The LZMA (method 030101) and LZMA2 (method 21) coders of 7-Zip folders, decoding through
 * LzmaDecoder. LZMA's properties are the lc/lp/pb byte and the dictionary size; LZMA2's are the
 * dictionary size's code, and its stream is a run of chunks, compressed or stored.
 */
class LzmaCoder extends CoderBase {
  private final boolean lzma2;
  private byte[] properties = new byte[0];

  LzmaCoder(boolean lzma2) {
    super(lzma2 ? 0x21L : 0x030101L);
    this.lzma2 = lzma2;
  }

  @Override
  public void setProperties(byte[] properties) {
    this.properties = properties;
  }

  @Override
  public void run() throws ArchiveException {
    try {
      InputStream in = getInput(0).getInputStream();
      java.io.OutputStream out = getOutput(0).getOutputStream();
      long size = getOutputInfo(0).getValue();
      if (lzma2) {
        int p = properties[0] & 0xFF;
        long dictionary = p >= 40 ? 0xFFFFFFFFL : (2L | (p & 1)) << (p / 2 + 11);
        decodeLzma2(in, out, (int) Math.min(dictionary, Math.max(size, 1)));
      } else {
        long dictionary = ((properties[1] & 0xFF) | (properties[2] & 0xFF) << 8 | (properties[3] & 0xFF) << 16 | (long) (properties[4] & 0xFF) << 24);
        decodeLzma(in, out, properties[0] & 0xFF, (int) Math.min(dictionary, Math.max(size, 1)), size);
      }
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }

  /**
   * An LZMA stream of size bytes, or up to its end marker with size -1; the dictionary is at most
   * as large as the bytes it holds.
   */
  static void decodeLzma(InputStream in, java.io.OutputStream out, int props, int dictionary, long size) throws IOException {
    LzmaDecoder decoder = new LzmaDecoder();
    decoder.setProperties(props);
    decoder.setOutput(out, dictionary);
    decoder.resetState();
    RangeDecoder rc = new RangeDecoder();
    rc.init(in);
    decoder.decode(rc, size);
    decoder.flush();
  }

  static void decodeLzma2(InputStream input, java.io.OutputStream out, int dictionary) throws IOException {
    DataInputStream in = new DataInputStream(input);
    LzmaDecoder decoder = new LzmaDecoder();
    decoder.setOutput(out, dictionary);
    RangeDecoder rc = new RangeDecoder();
    int control;
    while ((control = in.readUnsignedByte()) != 0) {
      if (control < 0x80) {
        if (control > 2) {
          throw new ArchiveException(101, "The LZMA2 data is damaged.");
        }
        if (control == 1) {
          decoder.resetDictionary();
        }
        byte[] stored = new byte[in.readUnsignedShort() + 1];
        in.readFully(stored);
        decoder.putBytes(stored, stored.length);
        continue;
      }
      int size = ((control & 0x1F) << 16) + in.readUnsignedShort() + 1;
      int packed = in.readUnsignedShort() + 1;
      int reset = (control >> 5) & 3;
      if (reset == 3) {
        decoder.resetDictionary();
      }
      if (reset >= 2) {
        decoder.setProperties(in.readUnsignedByte());
      }
      if (reset >= 1) {
        decoder.resetState();
      }
      byte[] chunk = new byte[packed];
      in.readFully(chunk);
      rc.init(new java.io.ByteArrayInputStream(chunk));
      decoder.decode(rc, size);
    }
    decoder.flush();
  }
}
