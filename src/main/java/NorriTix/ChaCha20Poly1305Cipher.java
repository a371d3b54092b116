package NorriTix;

/**
 * ChaCha20 and Poly1305 (RFC 8439, a 12-byte nonce): the one-time Poly1305 key is the first
 * block of key stream, the message is coded from block 1, and the tag covers the associated data
 * and the cipher text, each padded to 16 bytes, and their lengths. Authenticated (see
 * ChachaCipher), the nonce is SSH's 8-byte sequence number and the tag covers the two unpadded.
 */
public class ChaCha20Poly1305Cipher extends ChachaCipher {
  public ChaCha20Poly1305Cipher() {
    keySizes = new SizeRange[] { new SizeRange(256, 256, 0) };
    validTagLengths = new LengthRange[] { new LengthRange(128, 128, 0) };
    keyBits = 256;
    ivBits = 96;
    try {
      setTagLength(128);
    } catch (CipherException e) {
      throw new ArchiveException(e);
    }
  }

  @Override
  public AeadEngine createEngine(byte[] key, byte[] iv, byte[] aad) throws CipherException {
    return createEngineWithAad(key, iv, aad, null);
  }

  @Override
  public AeadEngine createEngineWithAad(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws CipherException {
    checkKey(key);
    boolean ssh = authenticated;
    return new CipherOperation(key, iv, aad, tag, 128) {
      @Override
      protected byte[] code(byte[] message, byte[][] fullTag) throws CipherException {
        CipherCore stream = new CipherCore(20, ssh ? 8 : 12);
        stream.init(key, iv, 0);
        byte[] polyKey = new byte[64];
        stream.processBlock(polyKey);
        byte[] out = message.clone();
        for (int off = 0; off < out.length; off += 64) {
          byte[] part = java.util.Arrays.copyOfRange(out, off, Math.min(out.length, off + 64));
          stream.processBlock(part);
          System.arraycopy(part, 0, out, off, part.length);
        }
        byte[] text = expectedTag == null ? out : message;
        Poly1305 mac = new Poly1305();
        mac.init(java.util.Arrays.copyOf(polyKey, 32));
        mac.update(aad, 0, aad.length);
        if (!ssh) {
          mac.update(new byte[(16 - aad.length % 16) % 16], 0, (16 - aad.length % 16) % 16);
        }
        mac.update(text, 0, text.length);
        if (!ssh) {
          byte[] lengths = new byte[16];
          for (int i = 0; i < 8; i++) {
            lengths[i] = (byte) ((long) aad.length >>> (8 * i));
            lengths[8 + i] = (byte) ((long) text.length >>> (8 * i));
          }
          mac.update(new byte[(16 - text.length % 16) % 16], 0, (16 - text.length % 16) % 16);
          mac.update(lengths, 0, 16);
        }
        mac.doFinal(new byte[0], 0, 0);
        fullTag[0] = mac.getMac();
        return out;
      }
    };
  }
}
