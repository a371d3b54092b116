/*
 * Produces a counter-mode keystream by encrypting a 16-byte counter with the cipher obtained from
 * CipherFactory and XORing each output block into the caller's buffer. The counter advances after
 * every block and is never reset, so successive calls continue the same stream. Both sides must
 * start fresh instances with the same key to line up.
 */
package NorriTix;

import java.io.IOException;

class CtrKeystream {
	BlockCipher		cipher		= null;
	CipherInstance	keystream	= null;
	
	byte[] 			counter;
	int				blockSize	= 16;
	
	public CtrKeystream(byte[] key) throws OperationException
	{
		cipher = CipherFactory.getCipher("aes");
		CipherFactory.setMode(cipher, 2);
		counter = new byte[16]; // AES block size. nBits / 8
		keystream = cipher.createInstance(key, new byte[blockSize]);
		
		//Init the counter
		for (int i = 1; i < counter.length; i++)
			counter[i] = 0;
		counter[0] = 1;
	}
	
	public int getBlockSize()
	{
		return blockSize;
	}
	
	private void incrementCounter()
	{
		// The counter is little-endian: byte 0 is bumped first, and a carry moves on only when a
		// byte wraps to 0. For example, {0xFF, 0x00, …} becomes {0x00, 0x01, …}.
		for (int i = 0; i < counter.length; i++)
		{
			counter[i] += 1;
			counter[i] &= 0xff;
			if (counter[i] != 0) break;
		}
	}
	
	public byte[] nextKeyBlock() throws Exception
	{
		byte[] nextBlock = new byte[counter.length];
		// The encrypted counter value becomes the key block.
		keystream.update(counter, 0, 16, nextBlock, 0);
		incrementCounter();
		return nextBlock;
	}
	
	public void applyKeystream(byte[] buf) throws IOException
	{
		applyKeystream(buf, 0, buf.length);
	}
	
	public void  applyKeystream(byte[] buf, int offset, int count) throws IOException
	{
		// Only whole blocks are accepted. A count of 32 uses two key blocks, while 20 throws
		// before buf is touched.
		if(count % blockSize != 0)
		{
			throw new IOException("EncryptData: Block size mismatch.");
		}
		
		// Any failure while making key blocks surfaces as a generic IOException without its cause.
		try {
			int blockStart = offset;
			while (count > 0)
			{
				byte[] keyBlock = nextKeyBlock();
				for(int i = 0; i < keyBlock.length; i++)
				{
					buf[blockStart + i] ^= keyBlock[i];
				}
				count -= blockSize;
				blockStart += blockSize;
			}
		}
		catch (Exception err)
		{
			throw new IOException("EncryptData: Unable to encrypt data.");
		}
	}
}
