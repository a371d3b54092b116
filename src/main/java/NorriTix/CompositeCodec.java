/*
 * Encodes and decodes a DER SEQUENCE made of a header element followed by a body element,
 * delegating each part to its own codec and then calling decodeTail once both are done.
 */
package NorriTix;

class CompositeCodec extends Asn1Object
{
	HeaderCodec headerCodec = new HeaderCodec();
	BodyCodec bodyCodec = new BodyCodec();

	public CompositeCodec()
	{
		// constructed SEQUENCE tag (0x30)
		this.tag = 48;
	}

	@Override
	public void writeTo(DerWriter writer) throws ArchiveException
	{
		DerWriter output = new DerWriter();
		headerCodec.writeTo(output);
		bodyCodec.writeTo(output);
		output.writeTag(tag);
		writer.write(output.toByteArray());
	}

	@Override
	protected int decodeValue(byte[] buffer, int pos)
	{
		pos = headerCodec.decode(buffer, pos);
		// Decoding can stop part way: if the header is unfinished its position is returned at
		// once, so the body is never read from an incomplete buffer.
		if (!headerCodec.finished) return pos;

		pos = bodyCodec.decode(buffer, pos);
		if (!bodyCodec.finished) return pos;

		return decodeTail(buffer, pos);
	}
}
