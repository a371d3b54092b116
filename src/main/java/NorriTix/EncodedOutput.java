package NorriTix;

/**
 * What receives an encoder's output (writeOut) and hands it on to its sink.
 */
interface EncodedOutput {
  void setSink(DataSink sink);

  void writeOut(byte[] data, int offset, int length);
}
