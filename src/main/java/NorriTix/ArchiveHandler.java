package NorriTix;

/**
 * What handles an archive's events: each entry as it starts and ends, messages and errors.
 */
interface ArchiveHandler {
  void handleEntry(byte[] data, String name, String type, String value, boolean[] flags);

  void handleMessage(String message);

  void handleError(ArchiveException error, Object first, Object second);
}
