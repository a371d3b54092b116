/*
 * Transforms one 8-byte block of buf in place. It reads two little-endian 32-bit words, applies
 * three Mixer passes with three key arrays, and writes the words back in the same byte order.
 * Encryption runs forward(keys0), inverse(keys1), forward(keys2). Decryption applies the opposite
 * passes in reverse order, undoing encryption when the same three key arrays are given.
 */
package NorriTix;

public class BlockCipher2
  extends BaseBlockCipher
{
  static void encryptBlock(byte[] buf, int[] keys0, int[] keys1, int[] keys2)
  {
    int[] x = new int[2];
    int ptr = 0;
    // load two little-endian 32-bit words
    for (int i = 0; i < 2; i++) {
      // Bytes 0-3 form x[0] and bytes 4-7 form x[1]; masking each shifted byte stops sign
      // extension from spilling into higher bits.
      x[i] = ((buf[(ptr++)] & 0xFF | buf[(ptr++)] << 8 & 0xFF00 | buf[(ptr++)] << 16 & 0xFF0000 | buf[(ptr++)] << 24 & 0xFF000000));
    }
    Mixer.forward(x, keys0);
    Mixer.inverse(x, keys1);
    Mixer.forward(x, keys2);
    ptr = 0;
    for (int i = 0; i < 2; i++)
    {
      // The low byte is written first, mirroring the load.
      buf[(ptr++)] = ((byte)x[i]);
      buf[(ptr++)] = ((byte)(x[i] >>> 8));
      buf[(ptr++)] = ((byte)(x[i] >>> 16));
      buf[(ptr++)] = ((byte)(x[i] >>> 24));
    }
  }
  
  static void decryptBlock(byte[] buf, int[] keys0, int[] keys1, int[] keys2)
  {
    int[] x = new int[2];
    int ptr = 0;
    for (int i = 0; i < 2; i++) {
      x[i] = ((buf[(ptr++)] & 0xFF | buf[(ptr++)] << 8 & 0xFF00 | buf[(ptr++)] << 16 & 0xFF0000 | buf[(ptr++)] << 24 & 0xFF000000));
    }
    Mixer.inverse(x, keys2);
    Mixer.forward(x, keys1);
    Mixer.inverse(x, keys0);
    ptr = 0;
    for (int i = 0; i < 2; i++)
    {
      buf[(ptr++)] = ((byte)x[i]);
      buf[(ptr++)] = ((byte)(x[i] >>> 8));
      buf[(ptr++)] = ((byte)(x[i] >>> 16));
      buf[(ptr++)] = ((byte)(x[i] >>> 24));
    }
  }
}
