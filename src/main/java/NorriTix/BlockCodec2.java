/*
 * Encodes and decodes a DER SEQUENCE of nine fixed fields followed by an optional trailer marked
 * with context tag [0]. encode writes the fields in declaration order into a scratch buffer and
 * wraps them under this type's tag. decodeFrom reads them back in that same order, so the two
 * orders must stay in step. Decoding stops at the first incomplete field and returns how far it
 * got, leaving later fields untouched.
 */
package NorriTix;

class BlockCodec2 extends Asn1TimeBase {
  QueryResultBase headerSection = new QueryResultBase();
  Asn1Field nameSection = new Asn1Field();
  Asn1Field sizeSection = new Asn1Field();
  Asn1Field typeSection = new Asn1Field();
  Asn1Field flagSection = new Asn1Field();
  Asn1Field timeSection = new Asn1Field();
  Asn1Field extraSection = new Asn1Field();
  Asn1Field crcSection = new Asn1Field();
  Asn1Field bodySection = new Asn1Field();
  Asn1OptionalField trailerSection = new Asn1OptionalField();
  
  /**
   * Set once the byte after the body has been inspected, so the trailer check runs at most once
   * per instance.
   */
  private boolean headerChecked = false;
  
  public BlockCodec2() {
    // 48 is 0x30, the DER constructed SEQUENCE tag.
    this.tag = 48;
  }
  
  @Override
  public void encode(DerOutput out) throws ArchiveException {
    // Fields go to a separate buffer first so the whole content can be wrapped under the tag
    // before anything reaches out.
    DerOutput seq = new DerOutput();
    
    headerSection.encode(seq);
    nameSection.encode(seq);
    sizeSection.encode(seq);
    typeSection.encode(seq);
    flagSection.encode(seq);
    timeSection.encode(seq);
    extraSection.encode(seq);
    crcSection.encode(seq);
    bodySection.encode(seq);
    
    if (trailerSection.isPresent()) {
      // The [0] tag is reapplied before encoding, so the trailer carries it whatever tag it held
      // before.
      trailerSection.setTag(160);
      trailerSection.encode(seq);
    }
    
    seq.wrap(tag);
    out.write(seq.toByteArray());
  }
  
  @Override
  protected int decodeFrom(byte[] data, int pos) {
    int cur = headerSection.decode(data, pos);
    // An incomplete field ends decoding here and returns its position; later fields are not
    // attempted.
    if (!headerSection.complete) return cur;
    
    cur = nameSection.decode(data, cur);
    if (!nameSection.complete) return cur;
    
    cur = sizeSection.decode(data, cur);
    if (!sizeSection.complete) return cur;
    
    cur = typeSection.decode(data, cur);
    if (!typeSection.complete) return cur;
    
    cur = flagSection.decode(data, cur);
    if (!flagSection.complete) return cur;
    
    cur = timeSection.decode(data, cur);
    if (!timeSection.complete) return cur;
    
    cur = extraSection.decode(data, cur);
    if (!extraSection.complete) return cur;
    
    cur = crcSection.decode(data, cur);
    if (!crcSection.complete) return cur;
    
    cur = bodySection.decode(data, cur);
    if (!bodySection.complete) return cur;
    
    if (!headerChecked) {
      // When the data ends right after the body, the trailer counts as absent and decoding
      // finishes without reading past the buffer.
      if (cur >= data.length) {
        return finishDecode(data, cur);
      }
      checkHeader(data, cur);
    }
    
    if (trailerSection.isPresent()) {
      cur = trailerSection.decode(data, cur);
    }
    
    return finishDecode(data, cur);
  }
  
  // a following context-specific [0] tag marks the optional trailing element as present
  private void checkHeader(byte[] data, int pos) {
    // The tag is only peeked, not consumed, so the trailer decode below still starts at pos.
    int hdr = peekTag(data, pos);
    if (hdr == 160) {
      trailerSection.setTag(160);
      trailerSection.setPresent(true);
    }
    headerChecked = true;
  }
}
