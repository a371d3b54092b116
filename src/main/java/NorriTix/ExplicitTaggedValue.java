package NorriTix;

/**
 * An explicitly tagged element (see ContextTaggedField); decode with a value reads it into that.
 */
class ExplicitTaggedValue extends ContextTaggedField {
  ExplicitTaggedValue(int tag) {
    super(tag);
  }

  int decode(byte[] data, int pos, Asn1Object value) {
    return decodeWith(data, pos, value);
  }
}
