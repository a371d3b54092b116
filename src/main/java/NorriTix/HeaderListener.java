package NorriTix;

/**
 * Events of the request sent and of the headers, tokens and flags of the response.
 */
public interface HeaderListener {
  void onHeader(String name, String value);

  /**
   * A parameter of the header before it (name=value after a ';').
   */
  default void onParameter(String name, String value) {
  }

  void onHeaders(String[] headers);

  void onRequest(int code, String method, String url, String body);

  void onToken(String tokenType, String tokenText, String detail, String location, String message, boolean hasMore);

  void onFlag(String name, boolean[] filterable);

  void onRange(int type, int totalPages, boolean[] filterable);
}
