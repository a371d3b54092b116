package NorriTix;

import java.math.BigInteger;

/**
 * An INTEGER.
 */
class IntegerField extends Asn1TimeBase {
  BigInteger value = BigInteger.ZERO;

  IntegerField() {
    tag = 2;
  }

  @Override
  protected void decodeContent() {
    value = content.length == 0 ? BigInteger.ZERO : new BigInteger(content);
  }

  @Override
  protected byte[] encodeContent() {
    return value.toByteArray();
  }
}
