/*
 * Base type for transforms that map a byte array to a new byte array under an integer algorithm
 * selector, reporting failure as CipherException.
 */
package NorriTix;

public abstract class ByteTransform
{
    protected ByteTransform()
    {
    }
    
    public abstract byte[] transform(byte[] input, int algorithm)
        throws CipherException;
}
