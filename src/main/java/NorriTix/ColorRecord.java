package NorriTix;

/**
 * SignedData's content info, kept as read; made of a stream, it is read from it.
 */
class ColorRecord extends Asn1Field {
  ColorRecord() {
  }

  ColorRecord(SourceStream in) {
    byte[] data = in.readAll();
    parse(data, 0);
  }
}
