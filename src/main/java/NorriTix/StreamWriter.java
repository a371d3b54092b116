package NorriTix;

import java.io.IOException;

/**
 * The writer StreamWriterWrapper hands its calls to, under the names it calls them by: a(long)
 * sets the position the bytes written count from, a(boolean) the flag, a(String) the name, h()
 * the header whose a(boolean) leaves it out; a(DataRecord) and b write bytes, c flushes, e ends
 * the output (flushing it) and f closes it.
 */
class StreamWriter extends StreamWriterBase {
  /**
   * Whether the header is left out.
   */
  static class Header {
    boolean excluded;

    void a(boolean exclude) {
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

  void a(long offset) {
    position = offset;
  }

  void a(boolean value) {
    flag = value;
  }

  void a(String name) {
    this.name = name;
  }

  Header h() {
    return header;
  }

  void a(DataRecord record) throws IOException {
    byte[] data = record.toBytes();
    b(data, 0, data.length);
  }

  void b(byte[] data, int off, int len) throws IOException {
    out.write(data, off, len);
    position += len;
  }

  void c() throws IOException {
    out.flush();
  }

  void e() throws IOException {
    out.flush();
  }

  void f() throws IOException {
    out.close();
  }
}
