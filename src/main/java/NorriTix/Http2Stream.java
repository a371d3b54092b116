package NorriTix;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * One stream of an HTTP/2 connection: its HEADERS frame (the HeaderFields, HPACK-coded against the
 * connection's local table, as literals or by their index), then its DATA, buffered and sent in
 * frames of at most the connection's maximum frame size. The output is open until the end of the
 * stream is sent or the stream is reset.
 */
class Http2Stream {
  private static final int DATA = 0;
  private static final int HEADERS = 1;
  private static final int RST_STREAM = 3;
  private static final int END_STREAM = 0x1;
  private static final int END_HEADERS = 0x4;
  private final Http2Connection connection;
  private int streamId;
  private ByteArrayOutputStream output = new ByteArrayOutputStream();

  Http2Stream(Http2Connection connection) {
    this.connection = connection;
  }

  public void setStreamId(int id) {
    streamId = id;
  }

  /**
   * The data not yet sent, or null once the stream's output is closed.
   */
  public ByteArrayOutputStream getOutput() {
    return output;
  }

  public void sendHeaders(Vector headers, boolean fin) {
    ByteArrayOutputStream block = new ByteArrayOutputStream();
    HpackHeaderTable table = connection.getLocalSettings();
    for (Object o : headers) {
      HeaderField h = (HeaderField) o;
      HeaderField field = new HeaderField(h.getName().toLowerCase(), h.getValue());
      int index = table.indexOfEntry(field);
      if (index > 0) {
        integer(block, 0x80, 7, index);
        continue;
      }
      index = table.indexOfName(field.getName());
      integer(block, 0x00, 4, Math.max(index, 0));
      if (index <= 0) {
        string(block, field.getName());
      }
      string(block, field.getValue());
    }
    connection.sendBytes(frame(HEADERS, END_HEADERS | (fin ? END_STREAM : 0), block.toByteArray(), 0, block.size()));
    if (fin) {
      output = null;
    }
  }

  /**
   * Buffers the data; with fin, sends it all and ends the stream.
   */
  public void writeData(byte[] data, int offset, int count, boolean fin) {
    output.write(data, offset, count);
    if (fin) {
      send(true);
    }
  }

  public void flush() {
    send(false);
  }

  /**
   * Sends a frame of the type with the payload on the stream; tail ends the stream.
   */
  public void writeFrame(byte[] frameData, int frameType, boolean tail) {
    connection.sendBytes(frame(frameType, tail ? END_STREAM : 0, frameData, 0, frameData.length));
    if (tail) {
      output = null;
    }
  }

  /**
   * The stream has waited too long: it is reset with CANCEL (8) and its output closed.
   */
  public void onTimeout() {
    connection.sendBytes(frame(RST_STREAM, 0, new byte[] {0, 0, 0, 8}, 0, 4));
    output = null;
  }

  private void send(boolean fin) {
    byte[] data = output.toByteArray();
    int max = connection.getMaxFrameSize();
    int offset = 0;
    do {
      int size = Math.min(max, data.length - offset);
      boolean last = offset + size == data.length;
      connection.sendBytes(frame(DATA, fin && last ? END_STREAM : 0, data, offset, size));
      offset += size;
    } while (offset < data.length);
    output = fin ? null : new ByteArrayOutputStream();
  }

  private byte[] frame(int type, int flags, byte[] payload, int offset, int size) {
    byte[] frame = new byte[9 + size];
    frame[0] = (byte) (size >>> 16);
    frame[1] = (byte) (size >>> 8);
    frame[2] = (byte) size;
    frame[3] = (byte) type;
    frame[4] = (byte) flags;
    for (int i = 0; i < 4; i++) {
      frame[5 + i] = (byte) (streamId >>> (24 - 8 * i));
    }
    System.arraycopy(payload, offset, frame, 9, size);
    return frame;
  }

  /**
   * An HPACK integer: the first byte's bits above the prefix, the value in the prefix's bits and
   * the bytes after it.
   */
  private static void integer(ByteArrayOutputStream out, int first, int prefix, int value) {
    int max = (1 << prefix) - 1;
    if (value < max) {
      out.write(first | value);
      return;
    }
    out.write(first | max);
    value -= max;
    while (value >= 0x80) {
      out.write((value & 0x7F) | 0x80);
      value >>>= 7;
    }
    out.write(value);
  }

  private static void string(ByteArrayOutputStream out, String text) {
    byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    integer(out, 0x00, 7, bytes.length);
    out.write(bytes, 0, bytes.length);
  }
}
