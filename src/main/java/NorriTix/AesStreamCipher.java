/*
 * Encrypts or decrypts one input stream into one output stream with a block cipher set up through
 * CipherFactory. The key comes either from setKey or from deriveKey, which works from the
 * inherited password. A random salt is created on construction. getProperties packs the salt, work
 * factor and pad length into a small header, and setProperties reads them back. run uses the salt
 * as the cipher's IV, so the salt and a key must both be in place before run is called.
 */
package NorriTix;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

class AesStreamCipher extends StreamCoder {
	/**
	 * Fixed at construction; run uses it to choose between an encryptor and a decryptor.
	 */
	private boolean encrypt;
	/**
	 * run uses this as the chunk size in bytes for every read and update call.
	 */
	private int keyLength = 16;
	private byte[] key;
	/**
	 * Exponent of the key-derivation work: deriveKey hashes 1 << workFactor rounds.
	 */
	private int workFactor = 19;
	private byte[] salt = new byte[16];
	/**
	 * Number of leading salt bytes that are random and serialized; the rest of the 16-byte array
	 * stays zero.
	 */
	private int saltLength = 8;
	private int padLength = 0;
	private byte[] iv = new byte[16];

	public AesStreamCipher(boolean encrypt) {
		super(116459265L);
		
		this.encrypt = encrypt;
		
		try {
			// initSalt declares OperationException, which the constructor rethrows as
			// ArchiveException.
			initSalt();
		} catch (OperationException exc) {
			throw new ArchiveException(exc);
		}
	}
	
	@Override
	public void run() throws ArchiveException {
		Seekable src = getInput(0);
		OutputTarget dest = getOutput(0);
		
		try {
			BlockCipher cp = CipherFactory.getCipher("AES256");
			CipherFactory.setMode(cp, 1);
			CipherFactory.setIV(cp, salt);
			CipherFactory.setKey(cp, key);
			
			int padding = 3;
			
			CipherFactory.setPadding(cp, padding);
			
			CipherInstance ci = null;
			
			if (encrypt) {
				ci = cp.createEncryptor();
			} else {
			 	ci = cp.createDecryptor();
			}

			// Each full chunk goes through update, and the first short read ends the loop.
			byte[] data = new byte[keyLength];
			byte[] finalBuffer = new byte[keyLength];
			int rd = src.read(data, 0, keyLength);

			while(rd == keyLength) {
				int wr = 0;

				try {
					wr = ci.update(data, 0, rd, finalBuffer, 0);
				} catch(Exception exc) {
					throw new ArchiveException(exc);
				}

				dest.write(finalBuffer, 0, wr);
				rd = src.read(data, 0, keyLength);
			}
			
			// Only a nonzero trailing chunk reaches doFinal, which applies or removes the
			// configured padding.
			if (rd > 0) {
				byte[] finalData = null;
				
				try {
					finalData = ci.doFinal(data, 0, rd);
				} catch(Exception exc) {
					throw new ArchiveException(exc);
				}

				dest.write(finalData, 0, finalData.length);
			}
		} catch (OperationException exc) {
			throw new ArchiveException(exc);
		}
	}

	@Override
	public boolean requiresPassword() {
		return true;
	}

	@Override
	public byte[] getProperties() {
		// Clear the unused part of the salt before writing the properties.
		for (int i = saltLength; i < salt.length; i++) {
			salt[i] = 0;
		}

		workFactor = 19;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Bits 0 to 5 hold workFactor, bit 7 flags a nonzero padLength and bit 6 a nonzero
		// saltLength; for example, workFactor 19 with salt 8 and no pad gives 19 | 64 = 83.
		stream.write(
			(byte)(workFactor | (padLength == 0 ? 0 : 1) << 7 | (saltLength == 0 ? 0 : 1) << 6));

		// The second byte holds padLength-1 in its high nibble and saltLength-1 in its low nibble,
		// followed by the iv and salt bytes; with saltLength 8 this is 0x07 and then the 8 salt
		// bytes.
		if (padLength != 0 || saltLength != 0) {
			stream.write(
				(byte)((padLength == 0 ? 0 : padLength -1) << 4|(saltLength == 0 ? 0 : saltLength - 1)));

			if (padLength > 0) {
				stream.write(iv, 0, padLength);
			}

			if (saltLength > 0) {
				stream.write(salt, 0, saltLength);
			}
		}

		return stream.toByteArray();
	}

	@Override
	public void setProperties(byte[] buf) {
		padLength = 0;
		workFactor = 0;

		for (int i = 0; i < iv.length; i++) {
			iv[i] = 0;
		}

		for (int i = 0; i < salt.length; i++) {
			salt[i] = 0;
		}

		// Reverses getProperties: the low six bits give workFactor, and if neither flag bit is set
		// the header is one byte long, padLength stays zero and saltLength keeps its previous
		// value.
		int idx = 0;
		byte prop = buf[idx];
		workFactor = prop & 0x3f;
 
		if ((prop & 0xc0) == 0) {
			return;
		}

		// Each flag bit contributes 1 and its nibble adds length-1, so flag 1 with nibble 7
		// restores 8; buf must hold at least two bytes plus padLength plus saltLength.
		padLength = prop >> 7 & 1;
		saltLength = prop >> 6 & 1;
		idx++;

		prop = buf[idx];
		padLength += (prop & 0xff) >> 4;
		saltLength += prop & 0xf;

		idx++;

		for (int i = 0; i < padLength; i++) {
			iv[i] = buf[idx++];
		}

		for (int i = 0; i < saltLength; i++) {
			salt[i] = buf[idx++];
		}
	}
	
	/**
	 * Fills only the first saltLength bytes of salt with SecureRandom output.
	 */
	private void initSalt() throws OperationException {
		byte[] randomBytes = new byte[saltLength];
		new SecureRandom().nextBytes(randomBytes);

		for (int i = 0; i < saltLength; i++) {
			salt[i] = randomBytes[i];
		}
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public byte[] getKey() {
		return key;
	}

	/**
	 * Hashes the password's UTF-16LE bytes together with an 8-byte counter for 1 << workFactor
	 * rounds, then takes the key from CipherFactory.computeMac over the digest.
	 */
	public void deriveKey() throws OperationException {
		MessageHash digest = CipherFactory.createHash("sha256");
		byte[] rawBytes = null;
		
		try {
			rawBytes = password.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException exc) {
			throw new ArchiveException(exc);
		}

		byte[] aesIv = null;

		if (rawBytes.length > 8) { 
			aesIv = new byte[rawBytes.length];
		} else {
			aesIv = new byte[8];
		}  

		// With the default workFactor of 19, this is 524288 rounds.
		long rounds = 1 << workFactor;
		byte[] counter = { 0, 0, 0, 0, 0, 0, 0, 0 };

		for (long round = 0; round < rounds; round++) {
			digest.update(rawBytes, 0, rawBytes.length, aesIv, 0);
			digest.update(counter, 0, 8, aesIv, 0);

			// Increments the counter as a little-endian 64-bit number, carrying into the next byte
			// only when a byte wraps to zero.
			for (int i = 0; i < 8; i++) {
				if ((++counter[i] & 0xff) != 0) {
					break;
				}
			}
		}

		digest.finish(new byte[0], 0, 0);

		key = CipherFactory.computeMac(digest);    
	}
}
