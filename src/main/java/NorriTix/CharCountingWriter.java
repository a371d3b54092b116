/*
 * Discards the characters it is given and only counts them. It cancels the wrapped file operation
 * once 4096 or more have been written since construction or since the last flushChars.
 */
package NorriTix;

class CharCountingWriter implements CharSink
{
   private static final int DEFAULT_BUFFER = 4096;
   private FileUriOperation target;
   private boolean stopped = false;
   private int remaining = DEFAULT_BUFFER;

   CharCountingWriter(FileUriOperation fop)
   {
      target = fop;
   }

   @Override
   public void write(char[] cbuf) throws Exception
   {
      if (stopped)
         return;

      // Once remaining reaches zero or below, every further write cancels again until flushChars
      // runs.
      remaining -= cbuf.length;
      if (remaining <= 0)
      {
         target.cancelOperation();
      }
   }

   @Override
   public void write(char[] cbuf, int off, int len) throws Exception
   {
      if (stopped)
         return;

      remaining -= len;
      if (remaining <= 0)
      {
         target.cancelOperation();
      }
   }

   @Override
   public void flushChars()
   {
      // Restores a full budget of 4096 characters.
      stopped = false;
      remaining = DEFAULT_BUFFER;
   }

   @Override
   public void close() throws Exception
   {
   }
}
