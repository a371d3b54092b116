/*
 * Encodes and decodes a constructed DER sequence made of three sub-codecs in a fixed order.
 * Decoding stops at the first part that does not decode, and encoding writes the three parts into
 * a buffer that is then wrapped with this object's tag.
 */
package NorriTix;

class BlockCodec extends Asn1TimeBase {
  QueryResultBase stageOne = new QueryResultBase();
  Asn1Field       stageTwo = new Asn1Field();
  DeferredTask      stageThree = new DeferredTask();

  public
  BlockCodec()
  {
    // 0x10 combined with the constructed bit 0x20 gives tag 0x30, the DER SEQUENCE tag.
    this.tag = ( 0x10 | 0x20 );
  }

  @Override
  public void
  writeTo( DerOutput writer )
      throws ArchiveException
  {
    DerOutput temp = new DerOutput();
    this.stageOne.writeTo( temp );
    this.stageTwo.writeTo( temp );
    this.stageThree.writeTo( temp );
    temp.wrap( this.tag );
    writer.write( temp.toByteArray() );
  }

  @Override
  protected int
  readBlock( byte[] block, int offset )
  {
    // Each stage starts at the offset the previous one returned. The first stage left undecoded
    // ends the read there and skips finishDecode.
    offset = this.stageOne.decode( block, offset );
    if ( !this.stageOne.decoded )
    {
      return offset;
    }
    offset = this.stageTwo.decode( block, offset );
    if ( !this.stageTwo.decoded )
    {
      return offset;
    }
    offset = this.stageThree.decode( block, offset );
    if ( !this.stageThree.decoded )
    {
      return offset;
    }
    return finishDecode( block, offset );
  }
}
