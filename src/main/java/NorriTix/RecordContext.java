package NorriTix;

/**
 * What the frames of one HTTP/2 connection share when read: the header table their header blocks
 * are decoded against.
 */
class RecordContext {
  final HpackHeaderTable settings;

  RecordContext(HpackHeaderTable settings) {
    this.settings = settings;
  }
}
