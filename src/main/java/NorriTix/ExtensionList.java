/*
 * Encodes a list whose items must all be Extension objects. Their encodings are gathered in a
 * scratch output, which is wrapped with the tag set in the constructor.
 */
package NorriTix;

class ExtensionList extends AbstractAsn1SequenceOf
{
	public ExtensionList()
	{
		super.tagNumber=48;
	}
	@Override
	public void encode(DerOutput a_oOutput)
		throws ArchiveException
	{
		DerOutput oOutput = new DerOutput();
		for (int i=0; i < super.items.size(); i++) {
			// A wrong item type throws before anything reaches a_oOutput.
			if (!(super.items.get(i) instanceof Extension)) {
				throw new ArchiveException(222, "Type validation error in Extensions.");
			}
			((Extension)super.items.get(i)).encode(oOutput);
		}
		oOutput.wrapWithTag(super.tagNumber);
		a_oOutput.write(oOutput.toByteArray());
	}
	@Override
	protected Asn1TimeBase newElement()
	{
		return new Extension();
	}
}
