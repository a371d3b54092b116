package NorriTix;

/**
 * The connection an HTTP/2 connection writes its frames to: the text and frames sent, the
 * connection's window, its options, and the headers and trailers (log lines) of the exchange.
 */
interface TransportChannel {
  int getConnectionWindowSize();

  void writeText(String text);

  /**
   * Sends the bytes, of the frame type given, as they are.
   */
  void sendRaw(byte[] buffer, int offset, int size, int frameType);

  void closeConnection();

  void setOption(int optionId, Object value);

  void addHeader(String name, String value);

  void addTrailer(String name, String value);
}
