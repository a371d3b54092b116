package NorriTix;

public class DualHashDigest extends HashAlgorithm
{
    private HashAlgorithm firstDigest;
    private HashAlgorithm secondDigest;

    //------------------------------------------------------------------------
    // public constructor
    //------------------------------------------------------------------------

    /**
     * Creates a new instance of this class.
     */
    public DualHashDigest()
    {
        // 288 bits is 36 bytes: 16 for MD5 followed by 20 for SHA-1.
        this.hashSizeBits = 288;
        try { initDigests(); } catch(Exception e) { }
    }

    //------------------------------------------------------------------------
    // protected methods
    //------------------------------------------------------------------------
    /**
     * Updates the current digest with the specified data.
     */
    @Override
    protected void updateDigest(byte[] input, int offset, int length)
        throws CipherException
    {
        if (input == null)
            throw new NullArgumentException("data");

        // hash data with both algorithms
        firstDigest.transformBlock(input, offset, length, input, offset);
        secondDigest.transformBlock(input, offset, length, input, offset);
    }

    /**
     * Computes the final digest from the current state.
     */
    @Override
    protected byte[] computeDigest()
        throws CipherException
    {
        // An empty final block finishes both digests without adding data.
        byte[] buffer = new byte[0];

        // compute the final digest
        firstDigest.transformFinalBlock(buffer, 0, buffer.length);
        secondDigest.transformFinalBlock(buffer, 0, buffer.length);

        byte[] first = firstDigest.getHash();
        byte[] second = secondDigest.getHash();

        // combine the digests
        this.hashValue = new byte[this.hashSizeBits / 8];

        // MD5 fills bytes 0 to 15 and SHA-1 fills bytes 16 to 35.
        System.arraycopy(first, 0, this.hashValue, 0, first.length);
        System.arraycopy(second, 0, this.hashValue, first.length, second.length);

        return this.hashValue;
    }

    /**
     * Creates the built-in digest algorithms used to create the hash.
     */
    @Override
    public void initDigests()
        throws CipherException
    {
        firstDigest  = new Md5Digest();
        secondDigest = HashAlgorithm.create("SHA1");
    }
}
