package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Digests and MACs by name against published vectors (FIPS 180-4 and 202 examples, RIPEMD-160's
 * authors, RFC 2202, RFC 4231).
 */
class DigestsTest {
  static String hex(byte[] b) {
    return StringUtils.toText(StringUtils.encodeHex(b, true));
  }

  static String hash(String name, String text) throws Exception {
    return hex(HashAlgorithm.create(name).computeHash(text.getBytes(StandardCharsets.US_ASCII)));
  }

  @Test
  void digestsByName() throws Exception {
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hash("SHA1", "abc"));
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash("SHA256", "abc"));
    assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1", hash("SHA-256", "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
    assertEquals("4634270f707b6a54daae7530460842e20e37ed265ceee9a43e8924aa", hash("SHA512/224", "abc"));
    assertEquals("53048e2681941ef99b2e29b76b4c7dabe4c2d0c634fc6d46e0e2f13107e7af23", hash("SHA-512/256", "abc"));
    assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", hash("RIPEMD160", "abc"));
    assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7", hash("SHA384", "abc"));
    assertEquals("483366601360a8771c6863080cc4114d8db44530f8f1e1ee4f94ea37e78b5739d5a15bef186a5386c75744c0527e1faa9f8726e462a12a4feb06bd8801e751e4", hash("SHAKE256", "abc"));
    assertEquals("46b9dd2b0ba88d13233b3feb743eeb243fcd52ea62b81b82b50c27646ed5762fd75dc4ddd8c0f200cb05019d67b592f6fc821c49479ab48640292eacb3b7c4be", hash("SHAKE256", ""));
    assertEquals("900150983cd24fb0d6963f7d28e17f72" + "a9993e364706816aba3e25717850c26c9cd0d89d", hash("MD5SHA1", "abc"));
    assertEquals("Hash algorithm WHIRL is not supported.", assertThrows(CipherException.class, () -> HashAlgorithm.create("WHIRL")).getMessage());
  }

  @Test
  void digestsFedInPartsAcrossBlocks() throws Exception {
    byte[] data = new byte[1000];
    Arrays.fill(data, (byte) 'a');
    for (String name : new String[] { "SHA256", "SHA512/224", "SHA512/256", "SHAKE256" }) {
      HashAlgorithm h = HashAlgorithm.create(name);
      h.transformBlock(data, 0, 111, null, 0);
      h.transformBlock(data, 111, 500, null, 0);
      h.transformFinalBlock(data, 611, 389);
      String whole = name.startsWith("SHAKE") ? hex(HashAlgorithm.create(name).computeHash(data)) : hex(MessageDigest.getInstance(name.replace("SHA", "SHA-")).digest(data));
      assertEquals(whole, hex(h.getHash()), name);
      assertEquals(hex(h.getHash()), hex(h.computeHash(data)), name + " again after the state starts anew");
    }
  }

  @Test
  void macs() throws Exception {
    // RFC 2202 cases 6: keys longer than the block are hashed first
    byte[] key = new byte[80];
    Arrays.fill(key, (byte) 0xaa);
    byte[] msg = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes(StandardCharsets.US_ASCII);
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    assertEquals("6b1ab7fe4bd7bf8f0b62e6ce61b9d0cd", hex(HmacUtil.hmac(md5, HmacUtil.normalizeKey(md5, key), msg)));
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    assertEquals("aa4ae5e15272d00e95705637ce8a3b55ed402112", hex(HmacUtil.hmac(sha1, HmacUtil.normalizeKey(sha1, key), msg)));
    // RFC 4231 case 1
    byte[] k = new byte[20];
    Arrays.fill(k, (byte) 0x0b);
    KeyedHash sha384 = new KeyedHash("SHA384", k);
    assertEquals("afd03944d84895626b0825f4ab46907f15f9dadbe4101ec682aa034c7cebc59cfaea9ea9076ede7f4af152e8b2fa9cb6", hex(sha384.computeHash("Hi There".getBytes())));
  }
}
