package NorriTix;

/**
 * A block of an archive's output: its bytes.
 */
class ArchiveBlock {
  final byte[] data;

  ArchiveBlock(byte[] data) {
    this.data = data;
  }
}
