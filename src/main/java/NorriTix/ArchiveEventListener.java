package NorriTix;

/**
 * The events of an archive being read or written: an entry starts and ends, a message, an error.
 * flags[0] set by the listener skips the entry.
 */
interface ArchiveEventListener {
  void onEntry(byte[] data, String name, String type, String value, boolean[] flags);

  void onEntryEnd(byte[] data, String name, String type, String value, boolean[] flags);

  void onMessage(String message);

  void onError(ArchiveException error, Object first, Object second);
}
