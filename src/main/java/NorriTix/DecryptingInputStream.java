package NorriTix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Every decrypted byte, including the 12 header bytes, is fed back into the cipher, so bytes must
 * be read in order and exactly once.
 */
class DecryptingInputStream extends InputStream
{
   InputStream m_input;
   StreamCipher m_streamDecode;
   long m_date1, m_date2;

   public DecryptingInputStream(InputStream input, byte[] pass, long date1,
                                long date2) throws IOException
   {
      m_input = input;

      // Create the decryptor.
      m_streamDecode = new StreamCipher(pass);

      m_date1 = date1;
      m_date2 = date2;

      // Grab the IV (12 bytes) and compare the extra fields.
      verifyHeader();
   }

   private void verifyHeader() throws IOException
   {
      // The 12-byte header is consumed in the constructor, before any caller read.
      for (int i = 0; i < 12; i++)
      {
         int bx = m_input.read();

         // Verify the date fields.
         if (i == 11)
         {
            // Byte 11 must decrypt to bits 24-31 of date1 or bits 8-15 of date2, else code 105 is
            // thrown. Example: date1 0x12345678 gives 0x12.
            byte b = (byte)(bx ^ m_streamDecode.nextKeyByte());
            byte date1High;
            byte date2High;

            date1High = (byte)(m_date1 >> 24);
            date2High = (byte)(m_date2 >> 8);

            if (b != date1High && b != date2High)
               throw new ArchiveException(105,
                                                "The password supplied is incorrect.");
         }
         //
         // There are only gaurentees that the two fields tested above will
         // be correct in the IV header... the other bits are random junk.
         //

         m_streamDecode.update((byte)(((byte)bx) ^ m_streamDecode.nextKeyByte()));
      }
   }

   @Override
   public int read() throws IOException
   {
      int bx = m_input.read();

      if (bx == -1)
         return -1;

      // End of stream is checked first, so -1 is never run through the cipher.
      bx = (bx & 0xff) ^ m_streamDecode.nextKeyByte();
      m_streamDecode.update((byte)bx);

      return (bx & 0xff);
   }

   @Override
   public int read(byte[] b, int off, int len) throws IOException
   {
      // A -1 count skips the loop and is returned as is.
      int count = m_input.read(b, off, len);

      for (int i = 0; i < count; i++)
      {
         b[off + i] = (byte)((b[off + i] & 0xff) ^ m_streamDecode.nextKeyByte());
         m_streamDecode.update(b[off + i]);
      }

      return count;
   }
}
