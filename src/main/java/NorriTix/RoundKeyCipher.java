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
		roundCount = RoundKeyEngine.expandKey(key, roundKeys, new int[64]);
		keyReady = true;
		ivReady = true;
	}

	/**
	 * Encrypts the current block.
	 */
	@Override
	protected void processBlock() throws Exception {
		// Always encrypts, whatever operation was passed.
		RoundKeyEngine.encryptBlock(block, roundKeys, roundCount);
	}
}
