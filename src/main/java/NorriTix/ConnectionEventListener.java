package NorriTix;

import rssbus.RSBException;

/**
 * Told when a script's statements start, finish and fail; and of the users, records, messages and
 * certificates a SharePoint web-service client reports. Each has an empty default, so a listener
 * takes only the events it needs.
 */
public interface ConnectionEventListener {
  default void onEvent(ConnectionContext context, EntrySink entry) {
  }

  default void onFinish(ConnectionContext context, EntrySink entry) {
  }

  default void onError(ConnectionContext context, EntrySink entry, RSBException ex) {
  }

  default void onEvent(String eventType, String id, String timeStamp, String location, String message) {
  }

  default void onStatus(int code, String description) {
  }

  default void onRecord(String name, boolean isFile, String description, String id, long size, String location) {
  }

  default void onCertificate(byte[] cert, String subject, String issuer, String status, boolean[] accept) {
  }

  default void onMessage(String message) {
  }

  default void addUser(String email, String userId, boolean isInDomainGroup, boolean hasSiteAdminPrivileges, String loginName, String name, String notes, String securityId) {
  }

  default void onError(int code, String description) {
  }

  default void onRecord(String id, String name, String url, String type, String value) {
  }

  default void onItem(String name, boolean flag, String id, String url, long size, String date) {
  }

  default void onData(byte[] data, String name, String url, String type, boolean[] handled) {
  }

  default void onLog(String message) {
  }

  default void onEntry(String id, String name, boolean isFolder, boolean isHidden, String url, String type, String owner, String date) {
  }
}
