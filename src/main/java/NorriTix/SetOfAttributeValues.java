/*
 * Encodes a set of Asn1Object elements into a scratch writer, wraps the result with the tag set in
 * the constructor and writes it raw to the caller's writer; any other element type throws
 * ArchiveException 222 first.
 */
package NorriTix;

class SetOfAttributeValues extends AbstractAsn1SetOf {
	public SetOfAttributeValues()
	{
		super.tag=49;
	}
	@Override
	public void encode(DerWriter a_oAsn1IoOutputByteStream)
		throws ArchiveException
	{
		DerWriter oAsn1IoOutputByteStream = new DerWriter();
		for (int i=0; i < this.elements.size(); i++) {
			if (!(this.elements.get(i) instanceof Asn1Object)) {
				throw new ArchiveException(222, "Type validation error in SetOfAttributeValues.");
			}
			((Asn1Object)this.elements.get(i)).encode(oAsn1IoOutputByteStream);
		}
		oAsn1IoOutputByteStream.tagAs(this.tag);
		a_oAsn1IoOutputByteStream.writeRaw(oAsn1IoOutputByteStream.toBytes());
	}
	@Override
	protected Asn1Object newElement()
	{
		return new Asn1Object();
	}
}
