package NorriTix;

/**
 * Where an encoder's output goes.
 */
interface DataSink {
  void write(byte[] data, int offset, int length) throws Exception;
}
