/*
 * Base for authenticated ciphers that keeps a nonce, an authentication tag and the tag's bit
 * length, and turns an algorithm name or numeric id into an AES-GCM or ChaCha20-Poly1305 subclass.
 * Subclasses supply createEngine for encryption and createEngineWithAad for decryption with the
 * stored tag, and fill validTagLengths, which setTag and setTagLength check against. The encryptor
 * and decryptor getters pass the stored key, iv and nonce to those two factories.
 */
package NorriTix;

public abstract class AeadCipher extends RestBase {
	public static final int ERROR_BASE = 2001;
	public static final int AES_GCM_ID = 0;
	public static final int CHACHA20_POLY1305_ID = 1;
	public static final int RESERVED_ID = 2;	

	public static final String AES_GCM_NAME = "AES-GCM";
	public static final String CHACHA20_POLY1305_NAME = "CHACHA20-POLY1305";
	public static final String INVALID_NAME = "Invalid";	
	
	/**
	 * Holds the same array that setTag was given, and getTag returns that array.
	 */
	protected byte[] tag = new byte[0];
	private byte[] nonce = new byte[0];
	private int tagLength;
	private int headerLength;

	/**
	 * A subclass must assign these ranges before any tag length is set, because isValidTagLength
	 * walks this array.
	 */
	protected LengthRange[] validTagLengths = null;

	public AeadCipher() {
		super();
	}

	public void setNonce(byte[] nonce) {
		this.nonce = nonce.clone();
	}

	public byte[] getNonce() {
		return this.nonce;
	}

	public void setTag(byte[] value) throws CipherException {
		// The length is stored in bits, so a 16-byte tag gives 128. Validation runs before the
		// assignment below, so a rejected tag leaves the previous tag and length in place.
		this.setTagLength(value.length * 8);
		this.tag = value;
	}

	public byte[] getTag() {
		return this.tag;
	}
	
	public int getTagLength() {
		return this.tagLength;
	}
	
	public void setTagLength(int value) throws CipherException {
		if(!this.isValidTagLength(value))
			throw new CipherException("Tag length is not valid.");
		this.tagLength = value;		
	}

	/**
	 * The length of the packet header that goes with each message as associated data.
	 */
	public void setHeaderLength(int length) {
		this.headerLength = length;
	}

	@Override
	public void setIv(byte[] iv) {
		this.iv = iv.clone();
	}

	public abstract AeadEngine createEngine(byte[] key, byte[] iv, byte[] aad)
			throws CipherException;
	
	public abstract AeadEngine createEngineWithAad(byte[] key, byte[] iv,
            byte[] aad, byte[] tag)
            throws CipherException;
	
	@Override
	public CipherEngine getEncryptor() throws CipherException {
		// A key is generated on first use, so encryption works without an earlier setKey.
		if (this.key == null) {
			this.generateKey();
		}
		return this.createEncryptor(this.key, this.iv, this.nonce);
	}

	@Override
    public CipherEngine getDecryptor() throws CipherException {
        return this.createDecryptor(this.key, this.iv, this.nonce);
    }

	@Override
	public CipherEngine newEncryptor(byte[] key, byte[] iv) throws CipherException {
		return this.createEngine(key, iv, this.nonce);
	}
		
	@Override
    public CipherEngine newDecryptor(byte[] key, byte[] iv) throws CipherException {
        return this.createEngineWithAad(key, iv, this.nonce, this.tag);
    }
	
	public AeadEngine createEncryptor(byte[] key, byte[] iv, byte[] aad)
		throws CipherException {
		return this.createEngine(key, iv, aad);
	}
	
	public AeadEngine createDecryptor(byte[] key, byte[] iv, byte[] aad)
            throws CipherException {
        return this.createEngineWithAad(key, iv, aad, this.tag);
    }
	
	public static AeadCipher newDefault() throws CipherException {
		return forName(AES_GCM_NAME);
	}
	
	public static AeadCipher forName(String algorithmName)
			throws CipherException {
		return forId(AeadCipher.getAlgorithmId(algorithmName));
	}

	public static AeadCipher forId(int algorithmId) throws CipherException {
		if (algorithmId == AES_GCM_ID)
			return new AesGcmCipher();
		
		if (algorithmId == CHACHA20_POLY1305_ID)
			return new ChaCha20Poly1305Cipher();
		
		// Any other id, including RESERVED_ID, ends in a CipherException.
		throw new CipherException("Cryptographic algorithmId " + algorithmId + " is not supported.");		
	}
	
	private boolean isValidTagLength(int tagLen)
	{
		boolean isValid = false;
		
		// Each range is expanded from min to max in steps of step and compared for exact equality.
		// For example, min 96, max 128 and step 8 accept 96, 104, 112, 120 and 128 but reject 100.
		for(int i = 0; i < this.validTagLengths.length; i++)
		{
			LengthRange aRange = this.validTagLengths[i];
			for(int len = aRange.min(); len <= aRange.max(); len+=aRange.step())
			{
				if(len == tagLen)
				{
					isValid = true;
					break;
				}
			}
		}

		return isValid;
	}
	
	public static int getAlgorithmId(String algorithmName) throws CipherException {
		// Matching ignores case because the name is upper-cased first, so "aes-gcm" yields
		// AES_GCM_ID; any other name throws.
		String name = algorithmName.toUpperCase();

		if (AES_GCM_NAME.equals(name))
			return AES_GCM_ID;

		if (CHACHA20_POLY1305_NAME.equals(name))
			return CHACHA20_POLY1305_ID;

		throw new CipherException("Cryptographic algorithm " + name + " is not supported.");		
	}

	public static String getAlgorithmName(int algorithmId) {
		if (algorithmId == AES_GCM_ID)
			return AES_GCM_NAME;

		if (algorithmId == CHACHA20_POLY1305_ID)
			return CHACHA20_POLY1305_NAME;

		// Unlike getAlgorithmId, an unknown id such as RESERVED_ID yields the Invalid name instead
		// of an exception.
		return INVALID_NAME;
	}

}
