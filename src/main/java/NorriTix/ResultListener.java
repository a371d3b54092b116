package NorriTix;

/**
 * Events that carry the body of a response, whole or in parts.
 */
public interface ResultListener {
  void onData(int transferType, long offset, int size, byte[] value);

  void onFrame(int transferType, String requestId, String metadata, long offset, int frameType, byte[] data, boolean[] filterable);

  void onBodyChunk(byte[] data, String encoding, String classification, String type, boolean[] filterable);

  void onPayload(String requestId, boolean hasMore, long totalPages, String log);

  void onPart(String id, String metadata, boolean hasMore, long size, String type);

  void onResource(String requestId, String metadata, boolean hasMore, long totalPages, String log, boolean hasError);

  void onResult(String value, String type, String location, String[] values, boolean complete);
}
