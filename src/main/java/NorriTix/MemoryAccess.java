package NorriTix;

/**
 * Reads and writes the numbers a byte array holds: length bytes of a long from an index.
 */
abstract class MemoryAccess {
  public abstract void putLong(long value, byte[] output, int index, int length);

  public abstract long getLong(byte[] input, int index, int length);
}
