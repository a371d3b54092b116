/*
 * Encodes three child values as a SEQUENCE: each child is written in order into a separate buffer,
 * and the buffer is then wrapped with this object's tag and appended to the output. Decoding
 * parses the children in the same order, stops at the first child that is not present, and calls
 * decodeTail only when all three were found.
 */
package NorriTix;

class CompositeField
  extends Asn1TimeBase
{
  public CompositeField()
  {
    // 0x30: DER SEQUENCE tag
    this.tag = 48;
  }
  
  @Override
  public void encode(DerOutput out) throws ArchiveException
  {
    // The children go into their own buffer so they can be wrapped as one unit after all three are
    // written.
    DerOutput content = new DerOutput();
    this.first.encode(content);
    this.second.encode(content);
    this.third.encode(content);
    content.wrap(this.tag);
    out.write(content.toByteArray());
  }
  
  @Override
  protected int decode(byte[] data, int index)
  {
    index = this.first.parse(data, index);
    if (!this.first.present) {
      return index;
    }
    index = this.second.parse(data, index);
    if (!this.second.present) {
      return index;
    }
    index = this.third.parse(data, index);
    if (!this.third.present) {
      return index;
    }
    return decodeTail(data, index);
  }
  
  Asn1Value first = new Asn1Value();
  Asn1Value second = new Asn1Value();
  Asn1Value third = new Asn1Value();
}
