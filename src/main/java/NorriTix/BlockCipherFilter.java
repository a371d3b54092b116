/*
 * Runs XteaCipher on each block, encrypting in modes 3 and 4 and decrypting in any other mode; the
 * block size comes from the IV, and padding and chaining are on.
 */
package NorriTix;

class BlockCipherFilter extends CipherFilterBase
{
	private int[] roundKeys;

	BlockCipherFilter(byte[] key, byte[] iv, int offs, int count)
	{
		super(iv, iv.length, iv.length, offs, count);
		roundKeys = new int[4];
		
		XteaCipher.loadKey(key, roundKeys);
		
		this.usePadding = true;
		this.useChaining = true;
	}
	
	/**
	 * Codes a single block.
	 */
	@Override
	protected void processBlock() throws Exception
	{
		if (mode == 4 || mode == 3)
			XteaCipher.encrypt(block, roundKeys);
		else
			XteaCipher.decrypt(block, roundKeys);
	}
}
