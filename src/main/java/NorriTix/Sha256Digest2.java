/*
 * A HashAlgorithm fixed to SHA256, whose no-argument constructor passes null as the data.
 */
package NorriTix;

public class Sha256Digest2
        extends HashAlgorithm {
    public Sha256Digest2()
            throws OperationException {
        this(null);
    }

    public Sha256Digest2(byte[] data)
            throws OperationException {
        super("SHA256", data);
    }
}
