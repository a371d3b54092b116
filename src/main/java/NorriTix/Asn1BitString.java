package NorriTix;

/**
 * A BIT STRING; value is its content, the count of unused bits first.
 */
class Asn1BitString extends Asn1TimeBase {
  byte[] value = new byte[0];

  Asn1BitString() {
    tag = 3;
  }

  @Override
  protected void decodeContent() {
    value = content;
  }

  @Override
  protected byte[] encodeContent() {
    return value;
  }
}
