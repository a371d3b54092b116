package NorriTix;

/**
 * The decoded text of a response, and the details, counts and pairs an operation reports.
 */
public interface OperationListener {
  void onChars(char[] buffer, int offset, int length) throws Exception;

  void onCounter(int type, long totalPages, long id, int parts);

  void onDetail(String value, String serverVersion, String totalPages, int tokenType, String query, long id, String type);

  void onCode(String value, String serverVersion, String totalPages, int tokenType);

  void onOption(String value, String serverVersion, String totalPages, String tokenType, String query, String id, String type, boolean explicit);

  void onSummary(String value, String serverVersion, String totalPages, long tokenType, String query, String id);

  void onNote(String value, String serverVersion, String totalPages, String tokenType);

  void onPair(String key, String value);

  void onExtended(String value, String serverVersion, String totalPages, long tokenType, String query, String id, String line, String name, String orderBy, boolean ignoreConstraints, boolean ignoreMissing);

  void onDetailed(int value, String serverVersion, String totalPages, long tokenType, String query, String id, String line);

  void onKeyValue(String key, String value);

  void onFull(String value, String serverVersion, int totalPages, String tokenType, long query, String id, String line, String name, String orderBy, boolean ignoreConstraints, boolean ignoreMissing, int total);

  void onCounts(String value, int serverVersion, int totalPages);

  void onFlagged(String value, String serverVersion, String totalPages, boolean tokenType, int query);

  void onTagged(String value, String serverVersion, String totalPages, String tokenType, String query);

  void onLabel(String value);
}
