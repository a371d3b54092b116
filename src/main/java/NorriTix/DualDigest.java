/*
 * Sends every update to two inner digests, a Digest128 and a SHA1 instance. When finished, it
 * concatenates their hashes, first hash then SHA-1, into one 288-bit (36-byte) output. init
 * creates fresh inner digests, and the constructor calls it right after setting bitLength.
 */
package NorriTix;

/**
 * DualDigest combines two digests, the first one and SHA-1, into one 288-bit output.
 */
public class DualDigest extends DigestAlgorithm {

    private DigestAlgorithm firstDigest;
    private DigestAlgorithm sha1Digest;

    /**
     * Default constructor.
     * @throws OperationException 
     */
    public DualDigest() throws OperationException {
        bitLength = 288;
        init();
    }

    @Override
    protected void update(byte[] ab, int offset, int len) throws OperationException {
        if (ab == null) {
            throw new NullArgumentException("data");
        }
        firstDigest.transformBlock(ab, offset, len, ab, offset);
        sha1Digest.transformBlock(ab, offset, len, ab, offset);
    }

    @Override
    protected byte[] digest() throws OperationException {
        byte[] data = new byte[0];
        // An empty final block closes each inner digest without adding data; the hashes are read
        // only after this.
        firstDigest.transformFinalBlock(data, 0, data.length);
        sha1Digest.transformFinalBlock(data, 0, data.length);
        byte[] sum1 = CipherFactory.getHash(firstDigest);
        byte[] sum2 = CipherFactory.getHash(sha1Digest);
        // sum1 is copied to the start and sum2 directly after it. SHA-1 yields 20 bytes, so sum1
        // must be at most 16 bytes to fit within the 36 bytes.
        output = new byte[bitLength/8];
        System.arraycopy(sum1, 0, output, 0, sum1.length);
        System.arraycopy(sum2, 0, output, sum1.length, sum2.length);
        return output;
    }

    @Override
    public void init() throws OperationException {
        firstDigest = new Digest128();
        sha1Digest = DigestAlgorithm.create("SHA1");
    }

}
