/*
 * Turns a progress count into a whole percentage of the set total.
 */
package NorriTix;

class ProgressTracker
{
   long total = 0;
   private int percent = -1;

   public void setTotal(long total)
   {
      this.total = total;
   }

   int computePercent(long progress)
   {
      // A total of 200 with progress 50 gives 25; zero or negative values keep the previous
      // result, which is -1 at first.
      if (total > 0 && progress > 0)
      {
         percent = (int) (100L * progress / total);
      }
      return percent;
   }
}
