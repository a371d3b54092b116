/*
 * Fixes the inherited keyed cipher's key size at 192 bits.
 */
package NorriTix;

public class Aes192Cipher extends KeyedCipherBase
{
	public Aes192Cipher(Object engine, Object cipherParams)
	{
		super(engine, cipherParams, 8);
		
		setKeySize(192);
	}
}
