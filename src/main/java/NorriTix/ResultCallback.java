/*
 * Callback interface adding row and record notifications to BaseCallback.
 */
package NorriTix;

public interface ResultCallback extends BaseCallback
{
	void onRows(int i, int j, boolean[] bols);
	void onRecord(int i, String s, String s1, long l, String s2, String s3, String s4);
}
