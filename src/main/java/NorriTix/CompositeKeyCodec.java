/*
 * Encodes and decodes a DER SEQUENCE holding a key element followed by a value element, both
 * handled by ElementCodec instances and read strictly in that order.
 */
package NorriTix;

class CompositeKeyCodec extends Asn1Object
{
	ElementCodec keyCodec = new ElementCodec();
	ElementCodec valueCodec = new ElementCodec();

	public CompositeKeyCodec()
	{
		// constructed SEQUENCE tag (0x30)
		this.tag = 48;
	}

	@Override
	public void writeTo(DerWriter writer)
	{
		DerWriter output = new DerWriter();
		keyCodec.writeTo(output);
		valueCodec.writeTo(output);
		output.writeTag(tag);
		writer.write(output.toByteArray());
	}

	@Override
	protected int decodeValue(byte[] buffer, int pos)
	{
		pos = keyCodec.decode(buffer, pos);
		if (!keyCodec.finished)
		{
			return pos;
		}

		// The value is only decoded once the key reports finished; otherwise the position where
		// the key stopped is returned for a later call.
		pos = valueCodec.decode(buffer, pos);
		if (!valueCodec.finished)
		{
			return pos;
		}

		return decodeTail(buffer, pos);
	}
}
