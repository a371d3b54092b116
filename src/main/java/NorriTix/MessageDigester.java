/*
 * Computes message digests in two ways. Static helpers hash in one call through
 * CipherFactory.hash. An instance wraps a DigestEngine for incremental use: construct it, call
 * update or updateRange any number of times, then call digestFinal. Instance methods rethrow
 * engine OperationExceptions wrapped in ArchiveException.
 */
package NorriTix;

public class MessageDigester {
    DigestEngine digest = null;

    public static byte[] sha1Digest(byte[] data) {
        // If hashing throws, the result is an empty array rather than null.
        byte[] ret = new byte[0];
        try {
            ret = digest("sha1", data);
        } catch (Exception e) {

        }
        return ret;
    }

    public static byte[] digest(String algorithm, byte[] data) throws OperationException {
        // A null or empty algorithm name returns null before any case folding.
        if (algorithm == null || algorithm.length() <= 0) return null;
        algorithm = algorithm.toUpperCase();
        // The check runs after upper-casing, so "md5" is rejected in FIPS mode as well.
        if( CryptoSettings.fipsMode && algorithm.startsWith("MD"))
        	throw new OperationException("Hash algorithm \"" + algorithm + "\" is not supported in FIPS compliance mode.");
        return CipherFactory.hash(algorithm, data);

    }

    public MessageDigester(String algorithm) throws OperationException {
        this.digest = CipherFactory.createDigest(algorithm);
        reset();
    }

    public void reset() {
        try {
            this.digest.reset();
        } catch (OperationException e) {
            throw new ArchiveException(e);
        }
    }

    public void update(byte[] data) {
        try {
            this.digest.process(data, 0, data.length, data, 0);
        } catch (OperationException e) {
            throw new ArchiveException(e);
        }
    }

    public void updateRange(byte[] data, int offset, int len) {
        try {
            this.digest.process(data, offset, len, data, 0);
        } catch (OperationException e) {
            throw new ArchiveException(e);
        }
    }

    public byte[] digestFinal() {
        try {
            byte[] input = new byte[0];
            // A zero-length finish completes the computation before getDigest reads the result.
            this.digest.finish(input, 0, 0);
            return this.digest.getDigest();
        } catch (OperationException e) {
            throw new ArchiveException(e);
        }
    }
}
