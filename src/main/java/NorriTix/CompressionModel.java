package NorriTix;

/**
 * The PPMd model a unit allocator (LzEncoder) serves: window is where its text area starts, below
 * the units.
 */
class CompressionModel {
  MemoryPointer window;
}
