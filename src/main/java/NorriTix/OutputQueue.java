package NorriTix;

/**
 * The bytes a decoder puts out, up to a limit its reader sets: capacity is the room left, take
 * hands the bytes over.
 */
class OutputQueue {
  private final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
  private final int limit;

  OutputQueue(int limit) {
    this.limit = limit;
  }

  int capacity() {
    return limit - bytes.size();
  }

  void put(int b) {
    bytes.write(b);
  }

  byte[] take() {
    byte[] b = bytes.toByteArray();
    bytes.reset();
    return b;
  }
}
