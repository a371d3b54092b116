package NorriTix;

/**
 * The blob table of a packet header: its bytes as read, of the length the header gives.
 */
class BlobTable {
  private byte[] data = new byte[0];

  public void load(byte[] bytes, int length) {
    data = java.util.Arrays.copyOf(bytes, Math.max(0, Math.min(length, bytes.length)));
  }
}
