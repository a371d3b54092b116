/*
 * A HashAlgorithm fixed to SHA1; the no-argument constructor passes null data.
 */
package NorriTix;

public class Sha1Digest
        extends HashAlgorithm {

    public Sha1Digest()
            throws CipherException {
        this(null);
    }

    public Sha1Digest(byte[] data)
            throws CipherException {
        super("SHA1", data);
    }
}
