package NorriTix;

/**
 * A Name: its RDNSequence (value), read and written as that element.
 */
class DistinguishedName extends Asn1TimeBase {
  RdnSequenceType value = new RdnSequenceType();

  @Override
  protected int parse(byte[] data, int pos) {
    int end = value.parse(data, pos);
    decoded = complete = finished = done = present = value.decoded;
    return end;
  }

  @Override
  protected void encodeBody(DerWriter out) {
    value.encode(out);
  }
}
