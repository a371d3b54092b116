package NorriTix;

/**
 * AES in Galois/Counter Mode (NIST SP 800-38D): 16, 24 or 32-byte keys, tags of 96 to 128 bits.
 */
public class AesGcmCipher extends AeadCipher {
  public AesGcmCipher() {
    keySizes = new SizeRange[] { new SizeRange(128, 256, 64) };
    validTagLengths = new LengthRange[] { new LengthRange(96, 128, 8) };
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
    if (iv == null || iv.length == 0) {
      throw new CipherException("AES-GCM needs an IV.");
    }
    int[] keys = new int[64];
    int rounds = RoundKeyEngine.expandKey(key, keys, new int[64]);
    return new CipherOperation(key, iv, aad, tag, tag != null ? tag.length * 8 : getTagLength()) {
      @Override
      protected byte[] code(byte[] message, byte[][] fullTag) {
        byte[] h = new byte[16];
        RoundKeyEngine.encryptBlock(h, keys, rounds);
        byte[] j0 = new byte[16];
        if (iv.length == 12) {
          System.arraycopy(iv, 0, j0, 0, 12);
          j0[15] = 1;
        } else {
          j0 = ghash(h, new byte[0], iv);
        }
        byte[] counter = j0.clone();
        byte[] out = new byte[message.length];
        byte[] stream = new byte[16];
        for (int i = 0; i < message.length; i++) {
          if (i % 16 == 0) {
            for (int b = 15; b >= 12 && ++counter[b] == 0; b--) {
            }
            System.arraycopy(counter, 0, stream, 0, 16);
            RoundKeyEngine.encryptBlock(stream, keys, rounds);
          }
          out[i] = (byte) (message[i] ^ stream[i % 16]);
        }
        byte[] s = ghash(h, aad, expectedTag == null ? out : message);
        RoundKeyEngine.encryptBlock(j0, keys, rounds);
        for (int i = 0; i < 16; i++) {
          s[i] ^= j0[i];
        }
        fullTag[0] = s;
        return out;
      }
    };
  }

  /**
   * GHASH of the associated data and the cipher text, each padded to 16 bytes, then their lengths
   * in bits.
   */
  static byte[] ghash(byte[] h, byte[] a, byte[] c) {
    byte[] y = new byte[16];
    byte[] lengths = new byte[16];
    for (int i = 0; i < 8; i++) {
      lengths[7 - i] = (byte) ((long) a.length * 8 >>> (8 * i));
      lengths[15 - i] = (byte) ((long) c.length * 8 >>> (8 * i));
    }
    for (byte[] part : new byte[][] { a, c, lengths }) {
      for (int off = 0; off < part.length; off += 16) {
        for (int i = 0; i < 16 && off + i < part.length; i++) {
          y[i] ^= part[off + i];
        }
        // y = y * h in GF(2^128)
        byte[] z = new byte[16];
        byte[] v = h.clone();
        for (int bit = 0; bit < 128; bit++) {
          if ((y[bit >> 3] >> (7 - (bit & 7)) & 1) != 0) {
            for (int i = 0; i < 16; i++) {
              z[i] ^= v[i];
            }
          }
          boolean low = (v[15] & 1) != 0;
          for (int i = 15; i > 0; i--) {
            v[i] = (byte) ((v[i] & 0xFF) >>> 1 | (v[i - 1] & 1) << 7);
          }
          v[0] = (byte) ((v[0] & 0xFF) >>> 1 ^ (low ? 0xE1 : 0));
        }
        y = z;
      }
    }
    return y;
  }
}
