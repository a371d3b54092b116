package NorriTix;

import java.io.IOException;

/**
 * A writer of records to an output: its position, name and flags, integers, and the end of the
 * output, which is apart from closing it.
 */
interface RecordWriter {
  void setPosition(long offset);

  void setFlag(boolean value);

  void writeInt(int n);

  /**
   * Whether the header is left out.
   */
  void setHeaderFlag(boolean exclude);

  void writeRecord(DataRecord value) throws IOException;

  void flushWriter() throws IOException;

  /**
   * Finishes the output without closing it.
   */
  void endWriting() throws IOException;

  void setName(String name);
}
