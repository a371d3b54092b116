package NorriTix;

/**
 * A compressor fed input in parts and drained of its output. flush makes all input so far
 * decodable without ending the stream; finish ends it.
 */
interface Compressor {
  void setInput(byte[] b, int off, int len);

  boolean needsInput();

  /** Compressed bytes into b; returns how many. */
  int readOutput(byte[] b, int off, int len);

  /** The compressed bytes still held, into b; returns how many. */
  int drainOutput(byte[] b, int off, int len);

  void flush();

  boolean isFlushed();

  void finish();

  boolean isFinished();
}
