package NorriTix;

import java.io.IOException;

/**
 * The writer StreamWriterWrapper hands its calls to: setPosition sets the position the bytes
 * written count from, setFlag and setName the flag and the name, and header() gives the header
 * that setExcluded leaves out; writeRecord and write write bytes, flush flushes, endWriting ends
 * the output (flushing it) and close closes it.
 */
class StreamWriter extends StreamWriterBase {
  /**
   * Whether the header is left out.
   */
  static class Header {
    boolean excluded;

    void setExcluded(boolean exclude) {
      excluded = exclude;
    }
  }

  private final StreamConfig config;
  private final String settings;
  private final Header header = new Header();
  private boolean flag;
  private String name = "";

  StreamWriter(WriterOutputStream out, StreamConfig config, String settings) {
    super(out);
    this.config = config;
    this.settings = settings;
  }

  void setPosition(long offset) {
    position = offset;
  }

  void setFlag(boolean value) {
    flag = value;
  }

  void setName(String name) {
    this.name = name;
  }

  Header header() {
    return header;
  }

  void writeRecord(DataRecord record) throws IOException {
    byte[] data = record.toBytes();
    write(data, 0, data.length);
  }

  void write(byte[] data, int off, int len) throws IOException {
    out.write(data, off, len);
    position += len;
  }

  void flush() throws IOException {
    out.flush();
  }

  void endWriting() throws IOException {
    out.flush();
  }

  void close() throws IOException {
    out.close();
  }
}
