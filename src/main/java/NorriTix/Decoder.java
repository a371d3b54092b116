/*
 * Declares a decode step that takes an offset and a DecodeInput bundling a charset with a byte
 * range.
 */
package NorriTix;

import java.nio.charset.Charset;

public interface Decoder
{
    public static class DecodeInput 
    {
        public Charset charset;
        public byte[] bytes;
        public int offset;
        public int length;        
    }
    
    public boolean decode(int offset, DecodeInput input);
}
