package NorriTix;

/**
 * Block cipher stream that encrypts its blocks with AesCore.
 */
class AesCtrStream extends BlockModeBase {
	/**
	 * The key words.
	 */
    private int[] keyWords = new int[16];
	/**
	 * The key bytes.
	 */
    private byte[] keyBytes = new byte[16];
	/**
	 * The round count.
	 */
    private int roundCount = 16;

	/**
	 * Expands the key and sets up the block mode with 8 and 8 as its sizes.
	 * @param key used for encryption.
	 * @param iv passed to the block mode.
	 * @param ctr passed to the block mode.
	 * @param base passed to the block mode.
	 * @param increment passed to the block mode.
	 */
    AesCtrStream(byte[] key, byte[] iv, int ctr, int base, int increment)
    {
        // The block mode is set up with 8 and 8 as its sizes before the key is expanded.
        super(iv, 8, 8, ctr, base, increment);
        // expandKey fills keyWords and keyBytes and returns the round count, replacing the default
        // 16.
        roundCount = AesCore.expandKey(key, keyWords, keyBytes);
        encryptOnly = true;
        streamMode = true;
    }

	/**
	 * Encrypts the current block with the expanded key.
	 */
    @Override
	protected void processBlock() throws Exception
    {
        // Only the encrypt direction of AesCore is called.
        AesCore.encryptBlock(block, keyWords, keyBytes, roundCount);
    }
}
