package NorriTix;

/**
 * The component that the listeners of a listing or transfer hand its events on to (their
 * listener): the values, messages and blocks that ListingBase forwards, and each entry found.
 */
interface ListingContext {
  void fireIntValue(int value);

  void fireStringValue(int index, String value);

  void fireTriple(int b, String c, String d);

  void fireRange(int keyBits, long start, long end, int pageNo);

  void fireBytes(byte[] data, String a, String b, String c, boolean[] flags);

  void fireMessage(String message);

  void fireCount(int count);

  void fireBlock(int number, long size, int offset, byte[] data);

  /**
   * An entry: its name (a path relative to the listing's root), whether it is a folder (or the
   * flag its event gives), its size, its date or location, and further text.
   */
  void onEntry(String name, boolean isDirectory, long size, String date, String extra);
}
