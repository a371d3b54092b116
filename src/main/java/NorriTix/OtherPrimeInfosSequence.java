/*
 * ASN.1 set of OtherPrimeInfo elements that is written as one tagged DER element; newElement
 * supplies the element type for the set.
 */
package NorriTix;

class OtherPrimeInfosSequence
  extends AbstractAsn1SetOf
{
  public OtherPrimeInfosSequence()
  {
    tag = 48;
  }
  
  @Override
  public void encode(DerWriter out)
    throws ArchiveException
  {
    // All elements are encoded into a separate buffer first, so the header is written only after
    // the full contents exist; any element that is not an OtherPrimeInfo stops the encoding with
    // error 222.
    DerWriter sequenceWriter = new DerWriter();
    for (int i = 0; i < elements.size(); i++)
    {
      if (!(elements.get(i) instanceof OtherPrimeInfo)) {
        throw new ArchiveException(222, "Type validation error in OtherPrimeInfos.");
      }
      ((Asn1Element)elements.get(i)).encode(sequenceWriter);
    }
    sequenceWriter.writeHeader(tag);
    out.write(sequenceWriter.toByteArray());
  }
  
  @Override
  protected Asn1Object newElement()
  {
    return new OtherPrimeInfo();
  }
}
