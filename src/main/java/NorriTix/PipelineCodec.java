/*
 * Element made of four child parts that encode and decode in a fixed order. encode collects all
 * four child encodings in a scratch buffer, writes the tag to that buffer, and copies the bytes to
 * out. decode parses the children in sequence from a shared position, and stops at the first child
 * that is not complete.
 */
package NorriTix;

class PipelineCodec extends DerElement {
  QueryResultBase firstStage = new QueryResultBase();
  IntegerCodec secondStage = new IntegerCodec();
  BitStringCodec thirdStage = new BitStringCodec();
  OctetStringCodec fourthStage = new OctetStringCodec();

  public PipelineCodec() {
    tag = 48;
    fourthStage.tag = 0xA0;
  }

  @Override
  public void encode(DerOutput out) throws ArchiveException {
    DerOutput buffer = new DerOutput();

    firstStage.encode(buffer);
    secondStage.encode(buffer);
    thirdStage.encode(buffer);
    fourthStage.encode(buffer);

    buffer.writeTag(tag);
    out.write(buffer.toByteArray());
  }

  @Override
  protected int decode(byte[] data, int pos) {
    pos = firstStage.parse(data, pos);
    if (!firstStage.complete)
      return pos;

    pos = secondStage.parse(data, pos);
    if (!secondStage.complete)
      return pos;

    pos = thirdStage.parse(data, pos);
    if (!thirdStage.complete)
      return pos;

    pos = fourthStage.parse(data, pos);
    if (!fourthStage.complete)
      return pos;

    // Reached only when all four children parsed completely; the rest of the data is handed to
    // decodeRest.
    return decodeRest(data, pos);
  }
}
