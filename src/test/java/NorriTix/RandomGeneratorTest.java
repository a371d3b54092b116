package NorriTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RandomGeneratorTest {
  static byte[] next(RandomGenerator g, int n) {
    byte[] b = new byte[n];
    g.nextBytes(b);
    return b;
  }

  @Test
  void generatorsByName() throws Exception {
    // RFC 6229: the RC4 keystream of the key 0102030405 at offset 0
    RandomGenerator rc4 = RandomGenerator.getInstance("rc4");
    rc4.setSeed(new byte[] { 1, 2, 3, 4, 5 });
    assertEquals("b2396305f03dc027ccc3524a0a1118a8", StringUtils.toText(StringUtils.encodeHex(next(rc4, 16), true)));
    RandomGenerator rng = RandomGenerator.getDefault();
    assertFalse(Arrays.equals(next(rng, 16), next(rng, 16)));
    assertEquals("Random number generator DES is not supported.", assertThrows(CipherException.class, () -> RandomGenerator.getInstance("DES")).getMessage());
  }

  @Test
  void isaacWordsAreHandedOutBigEndianAndLeftoversCarry() {
    byte[] seed = { 9, 8, 7, 6, 5 };
    BigEndianWordBuffer whole = new BigEndianWordBuffer();
    whole.writeBytes(seed);
    byte[] all = new byte[12];
    whole.update(all);
    BigEndianWordBuffer parts = new BigEndianWordBuffer();
    parts.writeBytes(seed);
    byte[] a = new byte[1], b = new byte[6], c = new byte[5];
    parts.update(a);
    parts.update(b);
    parts.update(c);
    byte[] joined = new byte[12];
    System.arraycopy(a, 0, joined, 0, 1);
    System.arraycopy(b, 0, joined, 1, 6);
    System.arraycopy(c, 0, joined, 7, 5);
    assertArrayEquals(all, joined);
    // the last word of the first batch of the generator seeded with nothing
    assertEquals(0x71d71fd2, new IsaacRandom().next());
    IsaacRandom words = new IsaacRandom();
    words.seed(new int[] { 0x09080706, 0x05000000 });
    assertEquals(words.next(), java.nio.ByteBuffer.wrap(all).getInt());
  }
}
