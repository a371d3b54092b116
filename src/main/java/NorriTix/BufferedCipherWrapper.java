/*
 * Wraps a CipherCore in the BlockModeBase buffering scheme: the constructor keys the core and
 * marks the base ready, and each filled buffer goes to the core.
 */
package NorriTix;

class BufferedCipherWrapper extends BlockModeBase
{

    private CipherCore cipher = new CipherCore();

    BufferedCipherWrapper(byte[] key, byte[] iv, int mode, int padding, long offsetMultiplier)
    {
        super(iv, 64, 64, mode, padding, 64);
        cipher.init(key, iv, offsetMultiplier);

        initialized = true;
        keySet = true;
        ivSet = true;
    }

    @Override
    protected void processBuffer() throws Exception {
        cipher.processBlock(buffer);
    }
}
