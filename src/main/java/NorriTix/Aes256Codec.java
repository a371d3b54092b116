/*
 * Envelope encryption of byte arrays. encrypt draws a fresh 32-byte key and a 16-byte IV, encrypts
 * the data with that key, encrypts the key itself under the key passed in as the second argument,
 * and packs IV, ciphertext and wrapped key into one array. decrypt reads an IV and two keys out of
 * its second argument and runs two decryption passes over the data. Both paths get a new
 * BlockCipher for each part through newCipher, so every pass uses the same cipher settings and no
 * cipher state is shared between calls.
 */
package NorriTix;

public class Aes256Codec
{
	public static final int IV_LENGTH = 16;
	public static final int KEY_LENGTH = 32;

	public static final String ALGORITHM = "AES256";

	// Result layout: IV, data encrypted with a random key, random key encrypted with the master key.
	public byte[] encrypt(byte[] data, byte[] masterKeyEncrypted) throws Exception
	{
			byte[] iv = new byte[IV_LENGTH];
			byte[] key = randomBytes(KEY_LENGTH);
			byte[] initVector = randomBytes(IV_LENGTH);
			// The random key is wrapped with the separate iv array, not with initVector, and only
			// initVector goes into the output.
			byte[] encryptedKey = encryptPart(key, iv, masterKeyEncrypted);
			byte[] encryptedData = encryptPart(data, initVector, key);
			// For 48 bytes of encrypted data and a 48-byte wrapped key the result is 112 bytes,
			// with the IV at 0, the data at 16 and the key at 64.
			byte[] result = concatThree(initVector, encryptedData, encryptedKey);

			return result;
	}

	// The second argument holds the IV, the key and, after them, the key for the second pass.
	public byte[] decrypt(byte[] data, byte[] masterKeyEncrypted) throws Exception
	{
			byte[] iv = new byte[IV_LENGTH];
			byte[] initVector = copyRange(masterKeyEncrypted, 0, IV_LENGTH);
			byte[] key = copyRange(masterKeyEncrypted, IV_LENGTH, KEY_LENGTH);
			byte[] encryptedKey = copyRange(masterKeyEncrypted, IV_LENGTH * 3, masterKeyEncrypted.length - IV_LENGTH - KEY_LENGTH);
			// The inner pass uses initVector and key, and its output is then decrypted again with
			// iv, using encryptedKey as the key.
			byte[] decryptedData = decryptPart(decryptPart(data, initVector, key), iv, encryptedKey);

			return decryptedData;
	}

	private byte[] randomBytes(int length)
	{
		RandomBytes bi = new RandomBytes();
		bi.setLength(length);
		bi.generate();
		return bi.getBytes();
	}

	private byte[] concatThree(byte[] first, byte[] second, byte[] third)
	{
		byte[] result = new byte[first.length + second.length + third.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		System.arraycopy(third, 0, result, first.length + second.length, third.length);

		return result;
	}

	private byte[] copyRange(byte[] data, int start, int length)
	{
		// A negative length fails at allocation, and a range past the end of data makes
		// System.arraycopy throw IndexOutOfBoundsException.
		byte[] res = new byte[length];
		System.arraycopy(data, start, res, 0, length);
		return res;
	}

	private byte[] encryptPart(byte[] data, byte[] initVector, byte[] key) throws Exception
	{
		// A null or empty key yields an empty array without calling the cipher, so the data is
		// then dropped rather than encrypted.
		if (null != key &&
				key.length > 0)
		{

			BlockCipher enc = newCipher();
			enc.setInputData(data);
			enc.setIV(initVector);
			enc.setKey(key);
			enc.encrypt();
			return enc.getOutputData();
		}
		else
		{
			return new byte[] {};
		}
	}

	private byte[] decryptPart(byte[] data, byte[] initVector, byte[] key) throws Exception
	{
		if (null != key &&
				key.length > 0)
		{
			BlockCipher enc = newCipher();
			enc.setInputData(data);
			enc.setIV(initVector);
			enc.setKey(key);
			enc.decrypt();
			return enc.getOutputData();
		}
		else
		{
			return new byte[] {};
		}
	}

	/**
	 * Every part uses a new cipher object with the same mode and padding settings, which keeps
	 * encryptPart and decryptPart symmetric.
	 */
	private BlockCipher newCipher()
	{
		BlockCipher enc = new BlockCipher();
		enc.setCipherMode(2);
		enc.setPaddingMode(3);
		return enc;
	}

}
