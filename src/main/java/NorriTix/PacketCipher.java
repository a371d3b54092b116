/*
 * Encrypts or decrypts length-prefixed packets with an AEAD cipher, ChaCha20-Poly1305 or AES-GCM,
 * chosen at construction. processPacket reads the 4-byte length once and sizes a buffer for
 * header, body and tag; only when the whole packet is present does it copy it and call transform.
 * transform passes the length bytes through unchanged, uses them as the nonce, seals or opens the
 * body and then increments iv. Both sides must therefore process packets in the same order from
 * the same starting iv.
 */
package NorriTix;

class PacketCipher implements CipherInstance
{
	private AeadCipher cipher  = null;
	private boolean    encrypt = false;
	private byte[]     packet  = null;
  private PolyAuthenticator authenticator = null;
  private byte[] macKey = null;

  /**
   * With isCiphers the first 32 bytes of key go to the cipher and the next 32 to the length
   * authenticator; in FIPS mode this branch throws instead.
   */
  public PacketCipher(byte[] key, byte[] iv, int header, boolean encrypt, boolean isCiphers) {

    try
    {
      if ( isCiphers) {

        if (CryptoContext.fipsMode) {
          throw new ArchiveException("Chacha is not supported in FIPS compliance mode.");
        }

        //this is a chacha20:poly
        this.cipher = (AeadCipher) CipherFactory.create("CHACHA20-POLY1305");
        ((ChachaCipher) this.cipher).setAuthenticated(true);
        this.macKey = ByteUtils.copyRange(key, 32, 32);
        key = ByteUtils.copyRange(key, 0, 32);
        this.authenticator = new PolyAuthenticator();
      } else { // AES-GCM
        this.cipher = (AeadCipher) CipherFactory.create("aes-gcm");
      }



			this.cipher.setKey( key );
			this.cipher.setIv( iv );
			this.cipher.setHeaderLength( header );
		}
		catch( OperationException e )
		{
			throw new ArchiveException( e );
		}

		this.encrypt = encrypt;
	}

	/**
	 * Resets and rekeys the authenticator with macKey and iv, then feeds it the 4 length bytes at
	 * aadindex. With a target array it copies those bytes there and returns 0; otherwise it
	 * returns them as an int.
	 */
	public int readLength(byte[] aad, int aadindex, byte[] iv, byte[] targ, int targindex) throws OperationException {
		authenticator.reset();
		authenticator.init(this.macKey, iv, 0L);

		byte[] len = ByteUtils.copyRange(aad, aadindex, 4);
		authenticator.update(len); //calc the MAC over the length field;

		if (targ != null) {
			System.arraycopy(len, 0, targ, targindex, 4);
      return 0;
		}
		return   ByteUtils.readInt(len, 0, 4); //return length as int


	}

	/**
	 * Returns the number of input bytes consumed, or 0 when fewer than 4 bytes or less than the
	 * whole packet are given. The size found on the first call stays in packet, so the caller must
	 * call again from the same offset with more data. Example: length 32 and a 128-bit tag need 52
	 * bytes, so 40 returns 0 and 52 returns 52.
	 */
	public int processPacket( byte[] iv, byte[] input, int offset, int length, byte[] output, int outOffset  ) throws Exception
	{
    if( this.packet == null )
    {
      if( length < 4 )
        return 0;

      int packetLength;
      if (authenticator != null && !encrypt) {
        packetLength = readLength(input, offset, iv, null, 0 );
      } else {
        packetLength = ByteUtils.readInt( input , offset, 4 );
      }
      final int tagLen = cipher.getTagLength()/8;
      // Rejects negative lengths and any length whose packet size of 4 + length + tag would
      // overflow an int.
      if ( packetLength < 0 || packetLength > Integer.MAX_VALUE - 4 - tagLen )
        throw new ArchiveException( 1014, "Invalid packet." );
      this.packet = new byte[ 4 + packetLength + tagLen ];
		}

		if( length >= this.packet.length )
		{
			try
			{
				if (authenticator == null) {
					// For AES-GCM the body between header and tag must be whole 16-byte blocks: 52
					// - 4 - 16 = 32 passes, while 53 would leave 33 and throw.
					if( ( getPendingLength() - 4 - cipher.getTagLength()/8 ) % 16 != 0 )
						throw new ArchiveException( 1014, "Invalid packet." );
				}

        if (authenticator != null && encrypt) {
          readLength(input, offset, iv, input, offset);
				}
				System.arraycopy( input, offset, packet, 0, this.packet.length );
				transform( iv, this.packet, output, outOffset);
			}
			catch( Exception e )
			{
				throw new ArchiveException( 1015, "Packet " + ( encrypt ? "encryption" : "decryption" ) + " failed: " + ArchiveException.describe( e ) );
			}

			int reqLen = this.packet.length;
			this.packet = null;
			return reqLen;
		}

    return 0;
	}

	@Override
	public int getInputBlockSize()
	{
		return 16;
	}

	@Override
	public int getOutputBlockSize()
	{
		return 16;
	}

  @Override
  public int processBlock(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
	  return 0;
  }

  @Override
  public byte[] finalBlock(byte[] in, int off, int len) throws Exception {
	  return null;
  }

    private void transform( byte[] iv, byte[] packet, byte[] output, int offset ) throws Exception
	{
		final int 			ctlen   = packet.length;
		final byte[]        header  = new byte[4];
		CipherOperation 	msg;

		System.arraycopy( packet, 0, header, 0, header.length );
		System.arraycopy( packet, 0, output, offset, 4 );
		offset += 4;
    final int tagLenInBytes = cipher.getTagLength()/8;


		if( encrypt )
		{
			cipher.setNonce( header );

			cipher.setIv( iv );

			msg = (CipherOperation) cipher.encryptor();
		}
		else
		{
			cipher.setNonce( header );

			cipher.setIv( iv );

			byte[] auth = new byte[ tagLenInBytes  ];
			System.arraycopy( packet, ctlen - tagLenInBytes, auth, 0, tagLenInBytes );
			cipher.setTag( auth );

			msg = (CipherOperation) cipher.decryptor();
		}

		final byte[]    data        = msg.doFinal( packet, 4, ctlen - 4 - tagLenInBytes );
		System.arraycopy( data, 0, output, offset, data.length );

		if( encrypt )
		{
			final byte[]    auth = msg.getTag();
			System.arraycopy( auth, 0, output, offset + data.length, auth.length );
		}

		NonceUtil.increment( iv );
	}

	public int getPendingLength()
	{
		return ( packet == null ? 0 : packet.length );
	}

}
