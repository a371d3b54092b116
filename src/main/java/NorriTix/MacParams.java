package NorriTix;

import java.math.BigInteger;

/**
 * The version of RC2-CBC's parameters, an INTEGER that stands for the effective key bits
 * (effectiveBits: 160 for 40 bits, 120 for 64, 58 for 128).
 */
class MacParams extends IntegerField {
  int effectiveBits;

  @Override
  protected void decodeContent() {
    super.decodeContent();
    effectiveBits = value.intValue();
  }

  @Override
  protected byte[] encodeContent() {
    value = BigInteger.valueOf(effectiveBits);
    return super.encodeContent();
  }
}
