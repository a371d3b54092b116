package NorriTix;

/**
 * A frame of an HTTP/2 connection: a 9-byte header (the payload's length in 24 bits, the type,
 * the flags and the stream identifier) and the payload. Each frame type sets its type and payload
 * before toBytes and reads its payload after fromBytes. A new frame has flags 0 on stream 0; a
 * frame read keeps its own.
 */
abstract class PayloadBase {
  private int type;
  private int flags;
  private int streamId;
  private byte[] payload = new byte[0];

  public void setType(int type) {
    this.type = type;
  }

  public void setPayload(byte[] payload) {
    this.payload = payload == null ? new byte[0] : payload;
  }

  public byte[] getPayload() {
    return payload;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public int getContentLength() {
    return payload.length;
  }

  /**
   * The frame's header for a log: its type, length, flags and stream.
   */
  public String describe() {
    return "Type=" + type + ", Length=" + payload.length + ", Flags=" + flags + ", StreamId=" + streamId;
  }

  public byte[] toBytes() {
    byte[] frame = new byte[9 + payload.length];
    frame[0] = (byte) (payload.length >>> 16);
    frame[1] = (byte) (payload.length >>> 8);
    frame[2] = (byte) payload.length;
    frame[3] = (byte) type;
    frame[4] = (byte) flags;
    frame[5] = (byte) (streamId >>> 24);
    frame[6] = (byte) (streamId >>> 16);
    frame[7] = (byte) (streamId >>> 8);
    frame[8] = (byte) streamId;
    System.arraycopy(payload, 0, frame, 9, payload.length);
    return frame;
  }

  /**
   * Reads a frame; a header whose length runs past the bytes given fails.
   */
  public void fromBytes(byte[] b) {
    int length = b.length < 9 ? -1 : ((b[0] & 0xFF) << 16) | ((b[1] & 0xFF) << 8) | (b[2] & 0xFF);
    if (length < 0 || length > b.length - 9) {
      throw new ArchiveException("Incomplete HTTP/2 frame.");
    }
    type = b[3] & 0xFF;
    flags = b[4] & 0xFF;
    streamId = ((b[5] & 0x7F) << 24) | ((b[6] & 0xFF) << 16) | ((b[7] & 0xFF) << 8) | (b[8] & 0xFF);
    payload = java.util.Arrays.copyOfRange(b, 9, 9 + length);
  }
}
