/*
 * Decompresses deflate data as a state machine driven by repeated decode calls. State 0 waits for
 * input, then builds a DeflateInputStream over a QueueInputStream of the input and the source
 * given to setSource. STATE_ACTIVE copies bytes to output while it has room. The end of the data,
 * or a finish call, leads to state 7, and decode returns true only on the call that enters state
 * 7.
 */
package NorriTix;

class InflaterDecoder extends StreamDecoder
{
   private DeflateInputStream m_decompressor = null;
   private DecoderOptions m_source = null;
   private QueueInputStream m_stream = null;

   protected static final int STATE_ACTIVE = 1;
   protected static final int STATE_CLOSING = 14;

   public InflaterDecoder()
   {
   }

   @Override
   protected boolean decode()
   {
      try
      {
         int bx;
         switch (state)
         {
            // There is no break here, so after setup the same call goes straight on to decode.
            case 0:
               if (input.bytesAvailable() < 1)
                  return false;

               m_stream = new QueueInputStream(input, m_source);
               m_decompressor = new DeflateInputStream(m_stream);
               m_decompressor.begin();
               state = STATE_ACTIVE;

            case STATE_ACTIVE:
               // Returns false when output fills, leaving the state active so that the next call
               // resumes.
               while (output.capacity() > 0)
               {
                  bx = m_decompressor.read();
                  if (bx == -1)
                  {
                     // 7 marks the completed state
                     state = 7;
                     return true;
                  }
                  output.put(bx);
               }
               return false;

            // Reached after finish; the next decode reports completion once.
            case STATE_CLOSING:
               state = 7;
               return true;

            case 7:
               return false;
         }
         throw new ArchiveException (199, "End of case statement!");
      }
      catch (ArchiveException ee)
      {
         // Code 130 yields false without changing state, so a later call retries the same step.
         if (ee.getCode() == 130)
            return false;
         throw ee;
      }
      catch (Exception e)
      {
         // Any other failure becomes code 104, and its cause is not kept.
         throw new ArchiveException (104,
                                          "Error decoding compressed data.");
      }
   }

   @Override
   public void finish()
   {
      state = STATE_CLOSING;
   }

   public void setSource(DecoderOptions source)
   {
      m_source = source;
   }


}
