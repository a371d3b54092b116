package NorriTix;

/**
 * A growable byte buffer whose numbers a subclass reads and writes through the access it makes.
 */
abstract class BufferBase extends ByteAccumulator {
  protected BufferBase() {
  }

  protected abstract MemoryAccess createAccess();
}
