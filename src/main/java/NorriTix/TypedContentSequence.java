/*
 * DER SEQUENCE holding an object identifier and explicit [0] content. encode writes both in order
 * into a temporary buffer and wraps them with tag 0x30. decode reads the identifier, then reads
 * the content only for the one accepted identifier.
 */
package NorriTix;

/**
 * SEQUENCE of a content type identifier and explicitly tagged [0] content.
 */
class TypedContentSequence extends Asn1TimeBase
{
	ObjectIdentifierValue contentType;
	ExplicitTaggedValue content;

	public TypedContentSequence()
	{
		contentType = new ObjectIdentifierValue();
		content = new ExplicitTaggedValue(0xA0); //0xA0 is a context specific, constructed, tag 0 element
		tag = 0x30;//sequence
	}

	@Override
	public void encode(DerOutput aresult) throws ArchiveException
	{
		DerOutput tmp = new DerOutput();

			contentType.encode(tmp);
			content.encode(tmp);

		tmp.wrap(tag);
		aresult.write(tmp.toByteArray());
	}

	@Override
	protected int decode(byte[] abuf, int aoffset)
	{
		int loffset = aoffset;
		loffset = contentType.decode(abuf, loffset);
		
		// An identifier that is not fully decoded returns the offset reached without reading the
		// content.
		if (!contentType.decoded)
			return loffset;

		Object fileVertex = null;

		// Any other identifier throws ArchiveException 224.
		if (contentType.oid.equals("1.2.840.113549.1.9.22.1"))
		{
			loffset = content.decode(abuf, loffset, new ContentValue());
			if (!content.decoded)
				return loffset;
		}
		else
			throw new ArchiveException(224, "Unrecognized Content-Type object identifier " + contentType.oid);
		// Runs only after both parts have decoded.
		loffset = finishDecoding(abuf, loffset);
		return loffset;
	}

}
