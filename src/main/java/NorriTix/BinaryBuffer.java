/*
 * Adds get and set access to a byte array on top of CipherInstance.
 */
package NorriTix;

public interface BinaryBuffer extends CipherInstance
{
   public byte[] getBytes();
   public void setBytes(byte[] value);
}
