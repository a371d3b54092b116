/*
 * Holds the sizes and round counts for one block cipher and builds its two filters. The key is
 * keyBits/8 = 16 random bytes and the IV is ivBits/8 = 8 random bytes. createCipherA gives a
 * BlockCipherFilter and createCipherB a BlockCipherDecryptFilter, both built from the same key, IV
 * and roundsA/roundsB.
 */
package NorriTix;

public class BlockCipherSpec extends RestBase
{
	public BlockCipherSpec()
	{
		keySizes        = new KeySpec[] { new KeySpec(128, 128, 0) };
		ivSizes         = new KeySpec[] { new KeySpec(64, Integer.MAX_VALUE - 32, 32)};
		blockSize       = 64;
		ivBits          = 64;
		keyBits         = 128;
		roundsA         = 1;
		roundsB         = 1;
	}	

	@Override
	public void initKey() throws CipherException
	{
		setKey(RandomBytes.generate(keyBits / 8));   
	}

	@Override
	public void initIv() throws CipherException
	{
		setIv(RandomBytes.generate(ivBits / 8));   
	}

	@Override
	public CipherFilter createCipherA(byte[] key ,byte[] iv) throws CipherException
	{
		return new BlockCipherFilter(key,iv,roundsA,roundsB);   
	}

	@Override
	public CipherFilter createCipherB(byte[] key ,byte[] iv) throws CipherException
	{
		return new BlockCipherDecryptFilter(key,iv,roundsA,roundsB);   
	}
}
