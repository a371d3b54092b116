package NorriTix;

import java.util.zip.Adler32;

/**
 * The Adler-32 checksum of the bytes fed, as the zlib trailer holds it (most significant byte
 * first).
 */
class Adler32Checksum {
  private final Adler32 adler = new Adler32();

  void update(byte[] b, int off, int len) {
    adler.update(b, off, len);
  }

  byte[] toBytes() {
    return ByteUtils.toBytes(adler.getValue(), 4);
  }
}
