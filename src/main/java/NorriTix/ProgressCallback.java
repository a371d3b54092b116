/*
 * Single-method callback that is handed a current count and a total count.
 */
package NorriTix;

public abstract interface ProgressCallback
{
  public abstract void onProgress(long current, long total);
}
