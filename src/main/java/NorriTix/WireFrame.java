package NorriTix;

/**
 * One HTTP/2 frame as it comes off the wire: its 9-byte header (the payload's length in 24 bits,
 * the type, the flags and the stream) and, once whole, its bytes.
 */
class WireFrame {
  final byte[] header;
  final byte[] data;
  final int frameLength;

  WireFrame(byte[] header, byte[] data) {
    this.header = header;
    this.data = data;
    this.frameLength = 9 + (((header[0] & 0xFF) << 16) | ((header[1] & 0xFF) << 8) | (header[2] & 0xFF));
  }

  /**
   * The frame the bytes begin with (at least its length's 3 bytes); frameLength says how many
   * bytes it takes, which may be more than are given. The version is that of the connection's
   * framing, HTTP/2's being the one known.
   */
  static WireFrame parse(byte[] bytes, long version) {
    byte[] header = new byte[9];
    System.arraycopy(bytes, 0, header, 0, Math.min(9, bytes.length));
    return new WireFrame(header, null);
  }
}
