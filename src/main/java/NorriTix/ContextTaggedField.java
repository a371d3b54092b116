package NorriTix;

/**
 * An explicitly tagged element ([0] is 0xA0): the tag around value, whose own element is read
 * with it.
 */
class ContextTaggedField extends Asn1TimeBase {
  Asn1Object value = new Asn1Object();

  ContextTaggedField(int tag) {
    this.tag = tag;
  }

  /**
   * Reads the tagged element at pos with value taking what it holds.
   */
  int decodeWith(byte[] data, int pos, Asn1Object value) {
    this.value = value;
    return decode(data, pos);
  }

  @Override
  protected int decodeBody(byte[] data, int pos) {
    pos = value.parse(data, pos);
    if (!value.decoded) {
      return pos;
    }
    return finishDecode(data, pos);
  }

  @Override
  protected void encodeBody(DerWriter out) {
    DerWriter body = new DerWriter();
    value.encode(body);
    body.wrap(tag);
    out.write(body.toByteArray());
  }
}
