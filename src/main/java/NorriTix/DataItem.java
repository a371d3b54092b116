package NorriTix;

/**
 * A piece of data an AsyncStream is asked to write.
 */
class DataItem {
  private final byte[] data;

  DataItem(byte[] data) {
    this.data = data;
  }

  byte[] getData() {
    return data;
  }
}
