/*
 * Declares callbacks for status values, records, files and fields; onFile also passes a boolean
 * array parameter.
 */
package NorriTix;

public interface EventSink {

    void onStatus(int key, String value);

    void onRecord(int recid, String fileid, int i, String rec, boolean flag);
    void onFile(String fileid, int byteSize, byte[] bytes, String response, String remFile, String decodedRemFile, boolean[] abort);
    void onField(String fileid, int charSize, String recfull);

}
