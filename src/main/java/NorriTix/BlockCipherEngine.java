/*
 * Runs a block cipher in an 8-byte-block mode with an IV; each block goes to BlockCipherCore using
 * 52 round keys expanded once from the key.
 */
package NorriTix;

class BlockCipherEngine extends BlockModeBase  {
    private short[] roundKeys = new short[52]; //the round keys

    BlockCipherEngine(byte[] key, byte[] iv, int order, int mode, int paddingStyle) {
        super(iv, 8, 8, order, mode, paddingStyle);
        BlockCipherCore.expandKey(key, roundKeys);

        // Padding and the IV are switched on for every instance.
        paddingEnabled = true;
        ivEnabled = true;
    }

    @Override
    protected void processBlocks() throws Exception {

        //Block Cipher Core engine:
        BlockCipherCore.processBlock(buffer, roundKeys);
    }
}
