package NorriTix;

/**
 * Scheme for a stream cipher with 8, 12 or 20 rounds.
 */
public class StreamCipherSpec extends AbstractStringFunction
{
    /**
     * Passed unchanged to every encryptor and decryptor this spec creates.
     */
    protected long counter = 0;

    /** 8, 12, or 20. Defaults to 20. */
    private int rounds = 0;

    /** Variant passed to the cipher. Defaults to 1. */
    private int variant = 1;

    public StreamCipherSpec()
    {
        // Sizes are in bits, so generateKey yields 32 bytes for the default 256.
        keySizes = new KeySizeSpec[] {new KeySizeSpec(128, 256, 128)};
        blockSizes = new KeySizeSpec[] {new KeySizeSpec(512, 512, 0)};
        blockSize = 512;
        // With 512 bits, generateIV yields 64 bytes.
        ivSize = 512;
        keySize = 256;
        rounds = 20;
        padding = 1;
    }

    /**
     * Sets the number of rounds to use with this cipher's algorithm.
     * @param rounds
     */
    public void setRounds(int rounds) throws OperationException
    {
        // A rejected value leaves the current rounds unchanged.
        if (rounds != 8 && rounds != 12 && rounds != 20)
        {
            throw new OperationException("The number of rounds must be 8, 12, or 20.");
        }

        this.rounds = rounds;
    }

    /**
     * Sets the variant to use with this cipher.
     * @param variant
     */
    public void setVariant(int variant)
    {
        this.variant = variant;
    }

    /**
     * Sets the IV to a copy of the given bytes.
     * 
     * @param iv
     */
    @Override
    public void setIV(byte[] iv) 
    {
        // Cloned so that later changes to the caller's array do not alter the IV.
        this.iv = iv.clone();
    }

    /**
     * Generates a random key for this scheme.
     * @throws OperationException  If a problem occurs during generation.
     */
    @Override
    public void generateKey() throws OperationException
    {
        byte[] bKey = CipherFactory.randomBytes(keySize / 8);
        this.setKey(bKey);
    }

    /**
     * Generates a random iv for this scheme.
     * @throws OperationException  If a problem occurs during generation.
     */
    @Override
    public void generateIV() throws OperationException
    {
        byte[] bIV = CipherFactory.randomBytes(ivSize / 8);
        this.setIV(bIV);
    }

    @Override
    public CipherInstance createDecryptor(byte[] mkey, byte[] iv) throws OperationException
    {
        // Rounds and variant are passed by value at creation, so later setter calls do not affect
        // instances already created.
        return new StreamDecryptor(mkey, iv, mode, padding, counter, rounds, variant);
    }

    @Override
    public CipherInstance createEncryptor(byte[] mkey, byte[] iv) throws OperationException
    {
        return new StreamEncryptor(mkey, iv, mode, padding, counter, rounds, variant);
    }

}
