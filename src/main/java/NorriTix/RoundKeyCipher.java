package NorriTix;

/**
 * Block cipher driven by an expanded round key schedule.
 */
class RoundKeyCipher extends BlockCipherBase {

	private int[] roundKeys = new int[64];

	private int roundCount = 10;

	RoundKeyCipher(byte[] key, byte[] IV, int macSize, int operation) {
		super(IV , 16, 16, macSize, operation);
		// roundCount takes whatever expandKey returns, so the initial 10 is always overwritten.
		roundCount = RoundKeyEngine.expandKey(key, new int[64], roundKeys);
		keyReady = true;
		ivReady = true;
	}

	/**
	 * Decrypts the current block; OFB and CFB (modes 3 and 4) encrypt it.
	 */
	@Override
	protected void processBlock() throws Exception {
		if (mode != 4 && mode != 3)
			RoundKeyEngine.decryptBlock(block, roundKeys, roundCount);
		else
			RoundKeyEngine.encryptBlock(block, roundKeys, roundCount);
	}
}
