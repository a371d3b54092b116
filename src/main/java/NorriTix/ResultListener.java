package NorriTix;

/**
 * Events that carry the body of a response, whole or in parts, and its text as it is decoded; a
 * listener takes those it needs.
 */
public interface ResultListener {
  default void onData(int transferType, long offset, int size, byte[] value) {
  }

  default void onFrame(int transferType, String requestId, String metadata, long offset, int frameType, byte[] data, boolean[] filterable) {
  }

  default void onBodyChunk(byte[] data, String encoding, String classification, String type, boolean[] filterable) {
  }

  default void onPayload(String requestId, boolean hasMore, long totalPages, String log) {
  }

  default void onPart(String id, String metadata, boolean hasMore, long size, String type) {
  }

  default void onResource(String requestId, String metadata, boolean hasMore, long totalPages, String log, boolean hasError) {
  }

  default void onResult(String value, String type, String location, String[] values, boolean complete) {
  }

  /**
   * Characters of the body as its charset decodes them (TextDecoder).
   */
  default void onDecodedChars(char[] content, int start, int length) throws Exception {
  }

  /**
   * Characters of a document read in chunks as its charset decodes them (ChunkDecoder).
   */
  default void onCharacters(char[] buffer, int offset, int length) throws Exception {
  }
}
