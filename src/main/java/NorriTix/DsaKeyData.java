/*
 * Holds DSA domain parameters and key values as BigIntegers and turns them into JCA key objects
 * through loadKeys. p, q and g are required, together with at least one of x and y. A missing
 * public value is derived from the private value. The specs are then built through a KeyFactory
 * for the given provider name. Every failure surfaces as ArchiveException with code 280.
 */
package NorriTix;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;

class DsaKeyData extends BaseKeyHolder {

    /**
     * The value of parameter BigX.
     */
    public BigInteger privateValue = null;

    /**
     * The value of parameter p.
     */
    public BigInteger prime = null;

    /**
     * The value of parameter q.
     */
    public BigInteger subprime = null;

    /**
     * The value of parameter BigG.
     */
    public BigInteger generator = null;

    /**
     * The value of parameter y.
     */
    public BigInteger publicValue = null;

    public DsaKeyData() {
        keySize = 2;
    }

    public void loadKeys(String adaptor) {
        KeySpec spec;
        if (prime != null && subprime != null && generator != null) {
            if ((publicValue == null) && (privateValue == null)) {
                throw new ArchiveException(280, "DSA key data contained no public or private values.");
            }
            if (publicValue == null) {
                // y = g^x mod p; for example, g=2, x=3 and p=11 give 8.
                publicValue = generator.modPow(privateValue, prime);
            }
            try {
                KeyFactory kf = getKeyFactory("DSA", adaptor);
                if (publicValue != null) {
                    spec = new DSAPublicKeySpec(publicValue, prime, subprime, generator);
                    // The public key is always produced here, because y is present either as given
                    // or as derived above.
                    publicKey = kf.generatePublic(spec);
                }
                if (privateValue != null) {
                    spec = new DSAPrivateKeySpec(privateValue, prime, subprime, generator);
                    privateKey = kf.generatePrivate(spec);
                }
            } catch (Exception nsape) {
                throw new ArchiveException(280, "Could not validate DSA key data.");
            }
        } else {
            throw new ArchiveException(280, "DSA key data is missing one or more parameters.");
        }
    }

    @Override
    public int getKeyType() {
        // Reports the bit length of p, for example 1024 for a 1024-bit prime, or 0 while p is
        // unset.
        return (prime != null) ? prime.bitLength() : 0;
    }
}
