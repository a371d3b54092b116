package NorriTix;

import java.io.IOException;

/**
 * Where an archive is written: blocks, bytes and big-endian values, then committed and finished.
 */
interface ArchiveOutput {
  void setSyncWrites(boolean value) throws IOException;

  void setBuffered(boolean value);

  void close() throws IOException;

  void writeBlock(ArchiveBlock block) throws IOException;

  void write(byte[] data, int offset, int length) throws IOException;

  void writeInt(int value);

  void writeLong(long value);

  void writeString(String value);

  void commit() throws IOException, ArchiveException;

  void finish() throws IOException;
}
