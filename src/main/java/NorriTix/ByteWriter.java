package NorriTix;

/**
 * Receives bytes as they are written, such as the compressed bytes of a stream.
 */
interface ByteWriter {
  void writeBytes(byte[] buff, int pos, int size);
}
