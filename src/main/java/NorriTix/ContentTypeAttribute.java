/*
 * Encodes and decodes a structure made of an object identifier followed by a value under context
 * tag 0xa0. Encoding writes both parts into a scratch DerWriter, wraps them in the object's tag
 * and copies the bytes out. Decoding reads the identifier first and uses it to choose which value
 * type fills the field.
 */
package NorriTix;

class ContentTypeAttribute extends Asn1Object {
    Asn1Oid contentTypeOid;
    TaggedValueField contentValueField;

    public ContentTypeAttribute() {
        contentTypeOid = new Asn1Oid();
        contentValueField = new TaggedValueField(0xa0);

        tag = 0x30;
    }

    @Override
    public void encodeTo(DerWriter writer) throws ArchiveException {
        DerWriter derWriter = new DerWriter();

        contentTypeOid.encodeTo(derWriter);
        contentValueField.encodeTo(derWriter);

        derWriter.wrap(tag);

        writer.write(derWriter.toByteArray());
    }

    @Override
    protected int decodeFrom(byte[] asnData, int offset) {
        offset = contentTypeOid.decode(asnData, offset);
        if (!contentTypeOid.decoded)
            return offset;
        // Only these two identifiers are accepted, each paired with its own value decoder. If
        // either part is only partly decoded, the method returns early and finishDecode is not
        // called.
        if (contentTypeOid.oid.equals("1.3.6.1.4.1.311.20.2.3")) {
            offset = contentValueField.decodeWith(asnData, offset, new PrincipalNameValue());
            if (!contentValueField.decoded)
                return offset;
        } else if (contentTypeOid.oid.equals("1.3.6.1.4.1.311.25.1")) {
            offset = contentValueField.decodeWith(asnData, offset, new ObjectGuidValue());
            if (!contentValueField.decoded)
                return offset;
        } else {
            // Any other identifier is an error: no value is decoded.
            throw new ArchiveException(224, "Unrecognized Content-Type object identifier " +
                    contentTypeOid.oid);
        }

        offset = finishDecode(asnData, offset);
        return offset;
    }
}
