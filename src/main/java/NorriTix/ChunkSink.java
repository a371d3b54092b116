package NorriTix;

/**
 * Receives the bytes of a document in chunks, each with the name of the document (an archive
 * entry) it belongs to; first marks the first chunk of a document.
 */
interface ChunkSink {
  void write(byte[] data, String name, boolean first) throws Exception;
}
