/*
 * Receives result events from an operation, namely flags, response code, affected records, rows,
 * column lists and data chunks, on top of ProgressListener's events.
 */
package NorriTix;

public interface ResultListener2
  extends ProgressListener
{
	void reportFlags(  int operation, boolean[] resultsFlags);
	void reportCode( int responseCode );
  void reportRecord(String id, int modifiedCount, int record, String table, boolean[] flags );
	void reportRow(String[] columns, boolean[] flags );
  void reportColumns(int count, String[] flags );
	void reportChunk( byte[] t, String fileName, long dataPos, int dataLen );

}
