/*
 * Callback that receives a size and a percentage.
 */
package NorriTix;

interface ProgressListener2
{
   void onProgress(long size, int percent);
}
