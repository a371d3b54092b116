package NorriTix;

/**
 * An OCTET STRING, its bytes the content.
 */
class OctetStringCodec extends Asn1TimeBase {
  OctetStringCodec() {
    tag = 4;
  }
}
