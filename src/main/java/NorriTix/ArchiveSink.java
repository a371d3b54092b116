package NorriTix;

/**
 * Receives an archive's records: errors the listener may accept (flags[0]), files to overwrite
 * (the name and the accept flag) and column lists.
 */
public interface ArchiveSink {
  void reportRecord(String id, int modifiedCount, int record, String table, boolean[] flags );
	void reportRow(String[] columns, boolean[] flags );
  void reportColumns(int count, String[] flags );
}
