package NorriTix;

import java.io.IOException;

/**
 * Where a compressor writes its bytes: arrays, single bytes, a flush and a close.
 */
interface ByteOutput {
  void write(byte[] b, int off, int len) throws IOException;

  void writeByte(byte b) throws IOException;

  void flush() throws IOException;

  void close() throws IOException;
}
