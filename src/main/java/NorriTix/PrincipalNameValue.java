package NorriTix;

import java.nio.charset.StandardCharsets;

/**
 * The value of an otherName of type userPrincipalName (1.3.6.1.4.1.311.20.2.3): a UTF8String.
 */
class PrincipalNameValue extends Asn1TimeBase {
  String value = "";

  PrincipalNameValue() {
    tag = 12;
  }

  @Override
  protected void decodeContent() {
    value = new String(content, StandardCharsets.UTF_8);
  }

  @Override
  protected byte[] encodeContent() {
    return value.getBytes(StandardCharsets.UTF_8);
  }
}
