/*
 * Set of SignerInfo elements: serializeTo encodes each one into a scratch DerWriter, wraps the
 * bytes in the set's tag and writes them, and raises an ArchiveException for any other element
 * type; createElement supplies SignerInfo instances.
 */
package NorriTix;

class SignerInfoSet extends AbstractAsn1SetOf
{
	public SignerInfoSet()
	{
		tag = 49;
	}

	@Override
	public void serializeTo(DerWriter writer) throws ArchiveException
	{
		DerWriter buffer = new DerWriter();
		for (int i = 0; i < elements.size(); i++)
		{
			if (elements.get(i) instanceof SignerInfo)
				((SignerInfo) elements.get(i)).serializeTo(buffer);
			else
				throw new ArchiveException(222, "Type validation error in SignerInfos.");
		}

		buffer.wrapWithTag(tag);
		writer.write(buffer.toByteArray());
	}

	@Override
	protected Asn1Object createElement()
	{
		return new SignerInfo();
	}
}
