package NorriTix;

/**
 * The decoded text of a response, and the details, counts and pairs an operation reports; and
 * the versions, items, files and pages a SharePoint web-service client reports. Each has an
 * empty default, so a listener takes only the events it needs.
 */
public interface OperationListener {
  default void onChars(char[] buffer, int offset, int length) throws Exception {
  }

  default void onCounter(int type, long totalPages, long id, int parts) {
  }

  default void onDetail(String value, String serverVersion, String totalPages, int tokenType, String query, long id, String type) {
  }

  default void onCode(String value, String serverVersion, String totalPages, int tokenType) {
  }

  default void onOption(String value, String serverVersion, String totalPages, String tokenType, String query, String id, String type, boolean explicit) {
  }

  default void onSummary(String value, String serverVersion, String totalPages, long tokenType, String query, String id) {
  }

  default void onNote(String value, String serverVersion, String totalPages, String tokenType) {
  }

  default void onPair(String key, String value) {
  }

  default void onExtended(String value, String serverVersion, String totalPages, long tokenType, String query, String id, String line, String name, String orderBy, boolean ignoreConstraints, boolean ignoreMissing) {
  }

  default void onDetailed(int value, String serverVersion, String totalPages, long tokenType, String query, String id, String line) {
  }

  default void onKeyValue(String key, String value) {
  }

  default void onFull(String value, String serverVersion, int totalPages, String tokenType, long query, String id, String line, String name, String orderBy, boolean ignoreConstraints, boolean ignoreMissing, int total) {
  }

  default void onCounts(String value, int serverVersion, int totalPages) {
  }

  default void onFlagged(String value, String serverVersion, String totalPages, boolean tokenType, int query) {
  }

  default void onTagged(String value, String serverVersion, String totalPages, String tokenType, String query) {
  }

  default void onLabel(String value) {
  }

  default void onResponse(int code, String message) {
  }

  default void onField(String name, int type, String value) {
  }

  default void onWarning(int code, String message) {
  }

  default void onListItem(String name, String title, String url, String author, String created, String modified, String type, boolean flag) {
  }

  default void onFile(String name, String url, String author, long size, String created, String modified) {
  }

  default void onCount(int count) {
  }

  default void onError(int code, String message) {
  }

  default void onAttribute(String name, String value) {
  }

  default void onProperty(int index, String name, String value) {
  }

  default void onFolder(String name, boolean[] cancel) {
  }

  default void onList(String name, String title, String url, String type, String description, boolean hidden) {
  }

  default void onAttachmentData(byte[] data, String attachName, String url, String ext, boolean[] cancel) {
  }

  default void onMessage(String message) {
  }

  default void onPage(int page) {
  }

  default void onUser(String name, int id, String email) {
  }

  default void onPageState(int page, long position, int pageSize, byte[] state) {
  }

  // A document upload's and download's events (AddDocumentOperation, SharePointDownloadOperation).

  default void onStatus(int code, String text) {
  }

  default void onLog(String text01, int code, String text) {
  }

  default void onDisconnected(int code, String text) {
  }

  default void onDirEntry(String text01, String text02, String text03, String text04, String text05, String text06, String text07, boolean flag) {
  }

  default void onFileInfo(String text01, String text02, String text03, long code, String text04, String text05) {
  }

  default void onProgress(int code) {
  }

  default void onHeader(String text01, String text02) {
  }

  default void onStatusLine(int code, String text01, String text02) {
  }

  default void onPrompt(String text, boolean[] flag) {
  }

  default void onEntry(String text01, String text02, String text03, String text04, String text05, boolean flag) {
  }

  default void onTransfer(byte[] data, String text01, String text02, String text03, boolean[] flag) {
  }

  default void onEnd(int code) {
  }

  default void onWarning(String text01, int code, String text02) {
  }

  default void onTransferProgress(int code, long value, int flag, byte[] data) {
  }
}
