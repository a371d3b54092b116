package NorriTix;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * DSA signature implementation.
 *
 * <p>Key sizes from 512 to 4096 bits in steps of 64 are supported; the default
 * key size is 1024 bits. Signatures are written either as the plain
 * concatenation of r and s (format 0, the default) or DER-encoded (format 1).</p>
 * <p>Parameters can be generated on first use, generated from a random seed
 * with {@link #getParametersOrGenerate(boolean, boolean)}, or imported with
 * {@link #setParameters(DsaParameters)}.</p>
 */
public class DsaSigner extends AsymmetricAlgorithm
{
    /**
     * TWO_POW_160 is the modulus that keeps seed arithmetic within 160 bits during seeded
     * generation.
     */
    private static BigInteger TWO = BigInteger.valueOf(2);
    private static BigInteger TWO_POW_160 = TWO.pow(160);


    /**
     * The number of p candidates tried for the last seed in generateFipsParameters.
     */
    private int counter = 0;
    private HashFunction digest = new Sha1Hash();
    /**
     * All stay null until generated or imported; a null g means "no parameters" throughout this
     * class.
     */
    private BigInteger p = null;
    private BigInteger q = null;
    private BigInteger g = null;
    private BigInteger y = null;
    private BigInteger x = null;
    private BigInteger seed = null;
    private boolean fips = false;
    private int signatureFormat = 0;

    /**
     * Initializes a new DsaSigner object.
     * By default, signatures are the plain concatenation of r and s.
     * To produce DER-encoded signatures, call {@link #setSignatureFormat(int)}.
     */
    public DsaSigner()
    {
        this(false);
    }

    /**
     * Initializes a new DsaSigner object.
     * @param compatWithFips true if FIPS compatibility mode is desired
     */
    public DsaSigner (boolean compatWithFips)
    {
        fips = compatWithFips;
        legalKeySizes = new KeySizeSpec[]
            { new KeySizeSpec (512, 4096, 64) };
        keySize = 1024;
    }

    /**
     * Sets the signature format: 0 writes r and s concatenated,
     * 1 writes them as a DER-encoded sequence. Any other value makes
     * signing fail.
     *
     * @param signatureFormat The signature format.
     */
    public void setSignatureFormat (int signatureFormat )
    {
        // Not validated here. An unknown value fails only when sign runs.
        this.signatureFormat = signatureFormat;
    }


     /**
     * Produces a single signature for a single hash.
     * @param rgbHash the hash to sign
     */
    public byte[] sign (byte[] rgbHash) throws OperationException
    {
        byte[] abR = null;
        byte[] abS = null;
        byte[] abSignature = null;
        BigInteger nonce;
        BigInteger r;
        BigInteger s;

        //
        // Validate parameters
        //

        if (rgbHash == null)
            throw new ArgumentNullException ("rgbHash");
        if (g == null)
            throw new OperationException
                ("DSA parameters not set.");
        if (x == null)
            throw new OperationException
                ("Cannot sign without a private key.");

        //
        // pick a random k with 0<k<q
        // r = (g^k mod p) mod q
        // s = (k^-1 * (H(m)+x*r)) mod q
        // where x = the private key
        //

        int len = q.bitLength() / 8;
        // Redraws the nonce when it is zero or not below q. It also retries unless r and s each
        // encode to exactly len bytes, so format 0 is always 2*len bytes: 40 for a 160-bit q, 64
        // for a 256-bit q.
        while (true) {
            abR = CipherFactory.randomBytes(len);
            abS = null;
            nonce = new BigInteger (1, abR);

            if (! nonce.equals(BigInteger.ZERO) && nonce.compareTo(q) < 0)
            {
                BigInteger h = new BigInteger (1, rgbHash);
                r = (g.modPow (nonce, p)).mod(q);
                s = (nonce.modInverse(q)).multiply
                    (h.add(x.multiply (r))).mod(q);

                // retry until r and s both have exactly the expected length
                abR = CipherFactory.toBytes(r);
                abS = CipherFactory.toBytes(s);
                if (abR.length == len && abS.length == len) {
                   break;
                }
            }
        }

        // Format 0 puts r first and s immediately after it, with no separator.
        if (signatureFormat == 0) {
            abSignature = new byte[abR.length + abS.length];
            System.arraycopy
                (abR, 0, abSignature, 0, abR.length);
            System.arraycopy
                (abS, 0, abSignature, abR.length, abS.length);
        }
        else if (signatureFormat == 1) {
            abSignature = CipherFactory.encodeSignature (abR, abS);
        }
        else {
            throw new OperationException ("Unknown signature format");
        }

        return abSignature;
    }

    /**
     * Generates p, q, g and a key pair for the current key size.
     */
    private void generateParameters() throws OperationException {
        Random rand = new SecureRandom();

        //
        // Obtain p and q values: p = m*q + 1, where p has the key size in bits
        // and q is 160 bits (256 bits for keys of 2048 bits and more).
        // g is a generator, (1<h<p-1, h an integer)
        //       g = (h^((p-1)/q)) mod p

        int qBits = 0;
        // qBits is 160 below 2048 bits and 256 from 2048 up. For any other key size it stays 0,
        // and TWO.pow(-1) below throws ArithmeticException.
        if (keySize >= 512 && keySize <= 4096 && keySize % 64 == 0) {
            qBits = (keySize < 2048) ? 160 : 256;
        }

        // For qBits 160: qMin = 2^159 and qMax = 2^160 - 1, so q has exactly 160 bits.
        BigInteger qMin = TWO.pow(qBits - 1);
        BigInteger qMax = TWO.pow(qBits).subtract(BigInteger.ONE);
        BigInteger pMin = TWO.pow(keySize - 1);
        BigInteger pMax = TWO.pow(keySize).subtract(BigInteger.ONE);

        // Find q and a prime p with q dividing p-1; retry until p is found.
        do {
            q = CipherFactory.generatePrime(qMin, qMax,
                BigInteger.ZERO, BigInteger.ONE, rand);
            p = CipherFactory.generatePrime(pMin, pMax,
                BigInteger.ONE, q, rand);
        } while (p == null);


        // g is the first value greater than one for h = 2, 3, ...
        BigInteger g1 = TWO;
        BigInteger exp = p.subtract(BigInteger.ONE).divide(q);
        for (
            ;
            g1.compareTo(p.subtract(BigInteger.ONE)) < 0;
            g1 = g1.add(BigInteger.ONE))
        {
            g = g1.modPow(exp, p);
            if (g.compareTo(BigInteger.ONE) > 0) {
                break;
            }
        }

        // Draws from [0, 2^qBits) and redraws until 0 < x < q.
        x = new BigInteger (qBits, rand);
        while (
            x.compareTo(BigInteger.ZERO) <= 0 ||
            x.compareTo(q) >= 0)
        {
            x = new BigInteger (qBits, rand);
        }
        y = g.modPow(x, p);
    }

    /**
     * Generates p, q, g and a key pair from a random 160-bit seed,
     * keeping the seed and counter used.
     */
    private void generateFipsParameters() throws OperationException
    {

        Random rand = new SecureRandom ();
        // A 20-byte (160-bit) seed; seed, seed + 1 and later offsets all wrap modulo 2^160.
        byte[] seedBytes = new byte[160/8];
        byte[] U;
        byte[] seedPlusN;
        boolean fSuccess = false;

        while (!fSuccess) {
            do {
                rand.nextBytes(seedBytes);
                seed = new BigInteger(1, seedBytes);
                seedPlusN = CipherFactory.toBytes(
                    seed.add(BigInteger.ONE).mod(TWO_POW_160));

                // q = H(seed) XOR H((seed + 1) mod 2^160)
                U = digest.hash(seedBytes);
                byte[] U2 = digest.hash(seedPlusN);
                // 20 bytes, the length of U and U2 indexed below.
                byte[] X = new byte[20];
                for (int i = 0; i < X.length; i++) {
                    X[i] = (byte)( U[i] ^ U2[i] );
                }

                // set the top bit and make odd
                X[0] |= 0xffffff80;
                X[19] |= 0x00000001;
                // Read as unsigned, so q is odd and lies in [2^159, 2^160).
                q = new BigInteger(1, X);

            } while (!q.isProbablePrime(20));

            // n starts at 2 because offsets 0 and 1 were used for q. For keySize 1024: L = 6 and
            // partialL = 63, so Vk takes 6 full 160-bit blocks plus 63 bits of a seventh, 1023
            // bits in all.
            int n = 2;
            int L = (keySize-1)/160;
            int partialL = (keySize-1)%160;
            counter = 0;
            // At most 4096 candidates per seed. After that, a new seed and a new q are drawn.
            while (counter < 4*1024) {
                // build a candidate from hashes of seed + n + i
                BigInteger Vk = null;
                for (int i = 0; i <= L; i++) {
                    byte[] Xn = CipherFactory.toBytes(
                        seed.add(BigInteger.valueOf(n)).
                        add(BigInteger.valueOf(i)).mod(TWO_POW_160));
                    byte[] V = digest.hash(Xn);
                    BigInteger biV = new BigInteger (1, V);
                    if (i == 0) {
                        Vk = biV;
                    }
                    else if (i == L) {
                        BigInteger biPart
                            = biV.mod(TWO.pow(partialL)).multiply(TWO.pow (i * 160));
                        Vk = Vk.add(biPart);
                    }
                    else {
                        BigInteger biPart
                            = biV.multiply (TWO.pow (i * 160));
                        Vk = Vk.add(biPart);
                    }
                }

                // Adding 2^(keySize-1) sets the top bit.
                BigInteger biP = Vk.add (TWO.pow(keySize-1));
                // Subtracting (biP mod 2q) - 1 makes p = 1 mod 2q, so q divides p - 1. If biP mod
                // 2q is 0, p = biP + 1.
                p = biP.subtract(biP.mod(TWO.multiply(q)).subtract(BigInteger.ONE));

                // The subtraction can drop p below 2^(keySize-1); such a candidate is skipped.
                if (p.compareTo(TWO.pow(keySize-1)) >= 0) {
                    if (p.isProbablePrime(10)) {
                        fSuccess = true;
                        break;
                    }
                }
                // Advances past the L + 1 offsets just hashed, so each candidate uses fresh ones.
                n += L + 1;
                counter += 1;
            }
        }

        // calculate g
        // h is 1<h<p-1
        // g = h^((p-1)/q) mod p
        BigInteger h = TWO;
        BigInteger exp = p.subtract(BigInteger.ONE).divide(q);

        for (
            ;
            h.compareTo(p.subtract(BigInteger.ONE)) < 0;
            h = h.add(BigInteger.ONE))
        {
            g = h.modPow(exp, p);
            if (g.compareTo(BigInteger.ONE) > 0) {
                break;
            }
        }

        x = new BigInteger (160, rand);
        while (
            x.compareTo(BigInteger.ZERO) <= 0 ||
            x.compareTo(q) >= 0)
        {
            x = new BigInteger (160, rand);
        }
        y = g.modPow(x, p);
    }

    /**
     * Retrieves the DSA parameter set to be used for
     * signing or verification. If not explicitly set, this retrieves a freshly
     * generated parameter set.
     *
     *  @param fIncludePrivate true if the private key component of the
     *       parameter set should be returned.
     * @return the DSA parameters
     */
    public DsaParameters getParameters(
        boolean fIncludePrivate) throws OperationException {

        // Generates by the unseeded path, which also creates a key pair, so the first call on an
        // empty signer returns a new key.
        if (g == null) {
            generateParameters();
        }
        DsaParameters dsaParams = new DsaParameters();
        dsaParams.p = CipherFactory.toBytes(p);
        dsaParams.q = CipherFactory.toBytes(q);
        dsaParams.g = CipherFactory.toBytes(g);
        // y is absent only after importing x without y.
        if (y != null) {
            dsaParams.y = CipherFactory.toBytes(y);
        }
        if (fIncludePrivate) {
            dsaParams.x = CipherFactory.toBytes(x);
        }
        return dsaParams;
    }

        /**
     * Retrieves a DSA parameter set. Generates the parameters if requested
     * and if not explicitly set yet.
     *
     * @param includePrivate true if the private key information should be included in the export.
     * @param generate true if parameter generation is permitted
      * @return the DSA parameters
     */
    public DsaParameters getParametersOrGenerate(
        boolean includePrivate, boolean generate) throws OperationException {

        // Seeded generation happens only when generate is true. With generate false and no
        // parameters, getParameters still generates them by the unseeded path.
        if (g == null && generate) {
            generateFipsParameters();
        }
        return getParameters(includePrivate);
    }

    /**
     * Imports an existing DSA parameter set. If not explicitly imported,
     * a new random parameter set is generated when first used.
     * @param dsaParameters the DSA parameters to set
     */
    public void setParameters(DsaParameters dsaParameters) throws OperationException
    {
        BigInteger big = null;
        BigInteger bigP = null;
        BigInteger bigQ = null;

        // Rejects a missing p, q or g, and a set that has neither y nor x. bigP and bigQ are
        // assigned inside this condition, so they are non-null once it passes.
        if (dsaParameters.p == null ||
            (bigP = new BigInteger(1, dsaParameters.p)).intValue() == 0 ||
            dsaParameters.q == null ||
            (bigQ = new BigInteger(1, dsaParameters.q)).intValue() == 0 ||
            dsaParameters.g == null ||
            (dsaParameters.y == null && dsaParameters.x == null)) {
            throw new OperationException
                ("Specified DSA parameters are invalid.");
        }

        // in FIPS compatibility mode, p must have one of the legal key sizes
        if (fips) {
            if (!CipherFactory.isLegalKeySize (legalKeySizes, bigP.bitLength())) {
                CipherFactory.rejectKeySize (legalKeySizes);
            }
        }
        // keySize follows the imported p: a 1024-bit p sets keySize to 1024.
        keySize = bigP.bitLength();
        p = bigP;
        q = bigQ;
        g = new BigInteger(1, dsaParameters.g);

        // A key part absent from the import is cleared, so no part of an earlier key stays.
        if (dsaParameters.y != null) {
            y = (big = new BigInteger(1, dsaParameters.y));
        } else {
            y = null;
        }
        if (dsaParameters.x != null) {
            x = (big = new BigInteger(1, dsaParameters.x));
        } else {
            x = null;
        }
    }

    /**
     * Produces a signature for a hash.
     * Only SHA1, SHA224, SHA256, SHA384, SHA512, and RIPEMD160 can be used as hash algorithms.
     * @param rgbHash the hash to use
     * @param hashAlgOid the name or object identifier of the hash algorithm used to create the hash
     */
    public byte[] signHash(byte[] rgbHash,String hashAlgOid)throws OperationException {
        if (rgbHash == null) {
            throw new ArgumentNullException ("rgbHash");
        }
        // Names and OIDs are both accepted, except that RIPEMD160 is accepted only by name. The
        // hash length is not checked against the algorithm.
        if (hashAlgOid == null ||
            (hashAlgOid.equals ("SHA1") == false &&
            hashAlgOid.equals ("1.3.14.3.2.26") == false &&

            hashAlgOid.equals ("SHA256") == false &&
            hashAlgOid.equals ("2.16.840.1.101.3.4.2.1") == false &&
            hashAlgOid.equals ("SHA384") == false &&
            hashAlgOid.equals ("2.16.840.1.101.3.4.2.2") == false &&
            hashAlgOid.equals ("SHA512") == false &&
            hashAlgOid.equals ("2.16.840.1.101.3.4.2.3") == false &&
            hashAlgOid.equals ("SHA224") == false &&
            hashAlgOid.equals ("2.16.840.1.101.3.4.2.4") == false &&

            hashAlgOid.equals ("RIPEMD160") == false) ) {
            throw new OperationException
                ("DSA signatures require SHA1, SHA256, SHA384, SHA512, " +
                 "SHA224, or RIPEMD160.");
        }
        return sign(rgbHash);
    }

    /**
     * Verifies a signature for a hash.
     * Only SHA1, SHA224, SHA256, SHA384, SHA512, and RIPEMD160 can be used as hash algorithms.
     * @param rgbHash the hash to use
     * @param hashOid the name or object identifier of the hash algorithm used to create the hash
     * @param signature the signature to verify
     */
    public boolean verifyHash(
        byte[] rgbHash,
        String hashOid,
        byte[] signature)throws OperationException {
        if (rgbHash == null) {
            throw new ArgumentNullException ("rgbHash");
        }
        if (hashOid == null ||
            (hashOid.equals ("SHA1") == false &&
            hashOid.equals ("1.3.14.3.2.26") == false &&

            hashOid.equals ("SHA256") == false &&
            hashOid.equals ("2.16.840.1.101.3.4.2.1") == false &&
            hashOid.equals ("SHA384") == false &&
            hashOid.equals ("2.16.840.1.101.3.4.2.2") == false &&
            hashOid.equals ("SHA512") == false &&
            hashOid.equals ("2.16.840.1.101.3.4.2.3") == false &&
            hashOid.equals ("SHA224") == false &&
            hashOid.equals ("2.16.840.1.101.3.4.2.4") == false &&

            hashOid.equals ("RIPEMD160") == false) ) {
            throw new OperationException
                ("DSA signatures require SHA1, SHA256, SHA384, SHA512, " +
                 "SHA224, or RIPEMD160.");
        }
        return verify(rgbHash, signature);
    }

    /**
     * Checks a signature for a given hash.
     * @param rgbHash hashed data corresponding to source
     * @param rgbSignature signature to verify
     */
    public boolean verify(
        byte[] rgbHash,
        byte[] rgbSignature) throws OperationException {

        //
        // Validate parameters
        //

        if (rgbHash == null) {
            throw new ArgumentNullException ("rgbHash");
        }
        if (rgbSignature == null) {
            throw new ArgumentNullException ("rgbSignature");
        }
        if (g == null) {
            throw new OperationException
                ("DSA parameters not set.");
        }

        //
        // a plain signature shorter than r can't be valid
        //
        int qLen = (q.bitLength() + 7) / 8;
        if (!isDerSignature (rgbSignature) && rgbSignature.length < qLen) {
            return false;
        }

        //
        // Extract R and S from the signature
        //

        byte[] abR = null;
        byte[] abS = null;
        if (isDerSignature (rgbSignature)) {
            int index = 0;
            byte blob_len = rgbSignature[1];
            // Skips the sequence tag, the sequence length and r's integer tag; index then points
            // at r's length byte.
            index += 3;
            abR = new byte [rgbSignature[index++] & 0xff];
            System.arraycopy
                (rgbSignature, index, abR, 0, abR.length);
            // Steps over r and over s's integer tag.
            index = index + abR.length + 1;
            byte abS_len = rgbSignature[index++];
            // A zero-length s is rejected before allocation.
            if (abS_len <= 0) {
                return false;
            }
            abS = new byte [abS_len];
            System.arraycopy
                (rgbSignature, index, abS, 0, abS.length);
            // The sequence length must equal both integers plus their two tag and two length
            // bytes, e.g. r 20 and s 21 give 45.
            if (blob_len != (abS.length + abR.length + 4)) {
                return false;
            }
        }
        else {
            abR = new byte [qLen];
            System.arraycopy
                (rgbSignature, 0, abR, 0, qLen);
            int remainder = rgbSignature.length - qLen;
            if (remainder > 0) {
                abS = new byte [remainder];
                System.arraycopy
                    (rgbSignature, qLen, abS, 0,
                    rgbSignature.length - qLen);
            } else {
                return false;
            }
        }
        BigInteger r = new BigInteger (1, abR);
        BigInteger s = new BigInteger (1, abS);

        // 0<r<q, 0<s<q must be true
        if (!(BigInteger.ZERO.compareTo(r) < 0 &&
            q.compareTo(r) > 0 &&
            BigInteger.ZERO.compareTo(s) < 0 &&
            q.compareTo(s) > 0)) {
            return false;
        }

        //
        // w = (s^-1) mod q
        // u1 = (H(m) * w) mod q
        // u2 = (r * w) mod q
        // v = ((g^u1) * (y^u2) mod p) mod q
        // if v = r then sig ok
        //

        BigInteger h = new BigInteger (1, rgbHash);
        BigInteger w = s.modInverse(q);
        BigInteger u1 = h.multiply (w).mod(q);
        BigInteger u2 = r.multiply (w).mod(q);
        BigInteger v = ((g.modPow(u1, p)).multiply
            ((y != null ? y : g.modPow(x, p)).modPow(u2, p))).mod(p).mod(q);
        return v.equals(r);
    }


    /**
     * Resets this signer to its initial state.
     */
    public void reset() {
        // The FIPS flag, signature format and key size are kept.
        counter = 0;
        digest = new Sha1Hash();
        p = null;
        q = null;
        g = null;
        y = null;
        x = null;
        seed = null;
    }


    /**
     * Checks only the tag bytes and that each declared length fits in the array.
     */
    private static boolean isDerSignature (byte[] signature)
    {
        // prevent obvious index out of bounds.
        if (signature == null || signature.length < 6) {
            return false;
        }
        int index = 0;
        if (signature[index++] != 0x30) {
            return false;
        }
        int length = signature[index] & 0x00ff;
        if (index + length > signature.length) {
            return false;
        }
        index++;
        if (signature[index++] != 0x02) {
            return false;
        }
        length = signature[index++] & 0x00ff;
        index += length;
        // After r, at least one byte must remain for s's tag.
        if (index >= signature.length) {
           return false;
        }
        if (signature[index++] != 0x02) {
            return false;
        }
        length = signature[index] & 0x00ff;
        // index is at s's length byte, so s occupies index+1 .. index+length, which must lie
        // inside the array.
        if (index + length >= signature.length) {
           return false;
        }
        return true;
    }
}
