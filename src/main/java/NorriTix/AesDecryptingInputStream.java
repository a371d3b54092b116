/*
 * Decrypts a stream laid out as a salt, a two-byte password verifier, the ciphertext and a
 * ten-byte authentication code. The constructor reads the header, derives keys and rejects a wrong
 * password. fillBuffer pulls ciphertext into one shared buffer, feeds it to an HMAC-SHA1, runs the
 * counter keystream over it, and on the last chunk checks the trailer against the MAC. Both read
 * methods hand out buffered bytes and advance bytesRead, which together with totalSize marks where
 * the ciphertext ends.
 */
package NorriTix;

import java.io.IOException;
import java.io.InputStream;

public class AesDecryptingInputStream extends InputStream
{
	byte[] salt = null;
	byte[] passwordVerifier = new byte[2];
	byte[] key = null;
	byte[] authKey = null;
	InputStream source;
	AesParameters params = null;
	
	/**
	 * Bytes ready to hand out lie from bufferStart up to bufferEnd. The buffer rewinds only once
	 * bufferStart reaches its end, so a partly read buffer that fills up gets no new data until it
	 * is drained.
	 */
	byte[] buffer = new byte[16000];
	int bufferStart = 0;
	int bufferEnd = 0;

	boolean finished = false;

	/**
	 * totalSize counts the whole entry, header and trailer included; bytesRead counts the header
	 * plus the bytes already returned to callers.
	 */
	long totalSize = 0;
	long bytesRead = 0;
	byte[] footer = null;
	MessageHash mac = null;
	CtrKeystream cipher = null;

	public AesDecryptingInputStream(InputStream source, byte[] a_bPassword, int aesKeySize, long size, KeyDerivation kd)
		throws IOException, ArchiveException
	{
		try 
		{
			this.source = source;
			footer = new byte[10];
			params = new AesParameters(aesKeySize);

			salt = new byte[params.getSaltLength()];
			new java.io.DataInputStream(source).readFully(salt, 0 ,params.getSaltLength());
			new java.io.DataInputStream(source).readFully(passwordVerifier, 0, 2);

			// derive must run before the three getters below, which return what it computed.
			kd.derive(a_bPassword, salt, params);
			key = kd.getEncryptionKey();
			authKey = kd.getAuthenticationKey();
			byte[] expectedVerifier = kd.getPasswordVerifier();

			if (!java.util.Arrays.equals(expectedVerifier, passwordVerifier))
				throw new ArchiveException(105, "The password is missing or incorrect.");

			cipher = new CtrKeystream(key);

			mac = CipherFactory.createMac("hmacsha1");
			CipherFactory.setKey(mac, authKey);
			mac.begin();
		} 
		catch (OperationException opEx) 
		{
			throw new ArchiveException(199, "Error creating keys.");			
		}

		totalSize = size;
		// Starting past the header lets fillBuffer compare bytesRead directly against totalSize.
		bytesRead = salt.length + 2; 		
	}

	private int roundUpToMultiple(int value, int roundTo)
	{
		return ((value + (roundTo - 1))/roundTo) * roundTo;
	}

	private int fillBuffer(int needed) throws IOException 
	{	
		if(bufferStart == buffer.length)
		{
			bufferStart = 0;
			bufferEnd = 0;
		}

		int streamStart = bufferEnd;
		int avail = bufferEnd - bufferStart;
		if (avail >= needed)
			return needed;

		if (finished)
		{
			if (avail > 0)
			{
				return avail;
			}
			return -1;
		}

		int toRead = 0;
		boolean isEndOfStream = false;

		if(bufferEnd < buffer.length)
		{
			toRead = 1024;
			if (needed > toRead + avail)
			{
				toRead = roundUpToMultiple(needed - avail, cipher.getBlockSize());
			}

			if (toRead > buffer.length - bufferEnd)
				toRead = buffer.length - bufferEnd;

			// Example: salt 16, 100 data bytes, so totalSize 128 and bytesRead 18; with avail 0,
			// 18+0+10+1024 >= 128, so toRead becomes 128-0-10-18 = 100 and the trailer is read
			// next.
			if ((bytesRead + avail + 10 + toRead) >= totalSize)
			{
				isEndOfStream = true;
				toRead = (int) (totalSize - avail - 10 - bytesRead);
			}				
		}

		int len;
		while (toRead > 0)
		{
			len = source.read(buffer, bufferEnd, toRead);
			if (len == -1)
			{//end of stream
				throw new IOException("Unexpected EOF; AES footer not found.");
			}

			toRead -= len;
			bufferEnd += len;
		}
		len = bufferEnd - streamStart;

		if (isEndOfStream)
		{
			finished = true;

			len = roundUpToMultiple(len, cipher.getBlockSize());

			for (int i = 0; i < 10; i++)
			{
				int b = source.read();
				if (b == -1)
					throw new IOException("Unexpected end of AES data: could not read footer.");

				footer[i] = (byte) b;
			}
		}

		try 
		{
			// The MAC is taken over the bytes as read, before applyKeystream processes the same
			// range.
			mac.update(buffer, streamStart, bufferEnd - streamStart, buffer, streamStart);
			if (isEndOfStream)
			{
				mac.finish(new byte[0], 0, 0);
				byte[] sig = CipherFactory.computeMac(mac);
				for (int i = 0; i < footer.length; i++)
				{
					if (footer[i] != sig[i])
					{
						throw new IOException("Authentication code mismatch in AES block.");
					}
				}
			}
		}
		catch(Exception ex)
		{
			throw new IOException(StringUtils.describe(ex));
		}

		//Perform decryption
		cipher.applyKeystream(buffer, streamStart, len);

		avail = bufferEnd - bufferStart;
		if (avail >=needed)
			return needed;
		else
			return avail;
	}
	 
	@Override
	public int read() throws IOException
	{
		if (fillBuffer(1) == -1)
			return -1;

		// Stops once every byte except the ten-byte trailer has been returned.
		if (bytesRead + 10 == totalSize)
			return -1;

		bytesRead += 1;
		return buffer[bufferStart++] & 0xFF;
	}

	@Override
	public int read(byte[] dest, int offset, int count) throws IOException
	{
		if(count == 0)
			return 0;

		int read = fillBuffer(count);

		if (read == -1) 
			return -1;

		System.arraycopy(buffer, bufferStart, dest, offset, read);
		bufferStart = bufferStart + read;
		bytesRead += read;
		return read;	
	}
}
