/*
 * Encodes and decodes a structure of six fields that are always written. An optional field under
 * context tag 0xa0 may come before them, and optional fields under tags 0xa1, 0xa2 and 0xa3 may
 * follow. Decoding reads the fields in a fixed order and returns the current offset as soon as one
 * does not fully decode. The trailing optional fields are recognised by peeking at the next tag.
 * Encoding writes the same order into a scratch DerOutput, skips optional fields marked absent,
 * and then wraps the result in the outer tag.
 */
package NorriTix;

class TaggedAttributeSet extends Asn1TimeBase {
    ContextTaggedField contextTag0 = new ContextTaggedField(0xa0);
    IntegerField versionField = new IntegerField();
    CryptoParametersBase serialField = new CryptoParametersBase();
    DistinguishedName issuerField = new DistinguishedName();
    Validity validityField = new Validity();
    DistinguishedName subjectField = new DistinguishedName();
    PublicKeyInfo publicKeyField = new PublicKeyInfo();
    /**
     * The three trailing fields start out absent; decoding marks one present only when its tag
     * comes next.
     */
    DeferredTask tag161Field = new DeferredTask();
    DeferredTask tag162Field = new DeferredTask();
    DeferredTask tag163Field = new DeferredTask();
    /**
     * Each flag is set once its tag position has been examined, so the peek for that field runs at
     * most once per object.
     */
    private boolean tag161Read = false;
    private boolean tag162Read = false;
    private boolean tag163Read = false;

    public TaggedAttributeSet() {
        tag = 0x30;
        tag161Field.setTag(0xa1);
        tag162Field.setTag(0xa2);
        tag163Field.setTag(0xa3);

        tag161Field.setPresent(false);
        tag162Field.setPresent(false);
        tag163Field.setPresent(false);

        contextTag0.value = new QueryResultBase();
    }

    @Override
    public void encodeTo(DerOutput stream) throws ArchiveException {
        DerOutput derStream = new DerOutput();
        if (contextTag0.present)
            contextTag0.encodeTo(derStream);
        versionField.encodeTo(derStream);
        serialField.encodeTo(derStream);
        issuerField.encodeTo(derStream);
        validityField.encodeTo(derStream);
        subjectField.encodeTo(derStream);
        publicKeyField.encodeTo(derStream);

        // Each tag is set again just before encoding, so each optional field is written under its
        // own context tag.
        if (tag161Field.isPresent()) {
            tag161Field.setTag(0xa1);
            tag161Field.encodeTo(derStream);
        }

        if (tag162Field.isPresent()) {
            tag162Field.setTag(0xa2);
            tag162Field.encodeTo(derStream);
        }

        if (tag163Field.isPresent()) {
            tag163Field.setTag(0xa3);
            tag163Field.encodeTo(derStream);
        }

        derStream.wrap(tag);
        stream.write(derStream.toByteArray());
    }

    @Override
    protected int decodeFrom(byte[] asnData, int offset) {
        if (offset >= asnData.length)
            return offset;

        // A leading 0xa0 means the optional field is there. Otherwise the field is marked absent
        // unless an earlier call already decoded it, and the encoder then skips it.
        if (peekTag(asnData, offset) == 0xa0)
            offset = contextTag0.decode(asnData, offset);
        else if (!contextTag0.decoded)
            contextTag0.setPresent(false);

        offset = versionField.decode(asnData, offset);
        if (!versionField.decoded)
            return offset;

        offset = serialField.decode(asnData, offset);
        if (!serialField.decoded)
            return offset;

        offset = issuerField.decode(asnData, offset);
        if (!issuerField.decoded)
            return offset;

        offset = validityField.decode(asnData, offset);
        if (!validityField.decoded)
            return offset;

        offset = subjectField.decode(asnData, offset);
        if (!subjectField.decoded)
            return offset;

        offset = publicKeyField.decode(asnData, offset);
        if (!publicKeyField.decoded)
            return offset;

        // The optional [1], [2] and [3] fields are detected once by their leading tag
        if (!tag161Read) {
            if (offset >= asnData.length)
                return offset;

            readTag161(asnData, offset);
        }

        if (tag161Field.isPresent())
            offset = tag161Field.decode(asnData, offset);

        if (!tag162Read) {
            if (offset >= asnData.length)
                return offset;

            readTag162(asnData, offset);
        }

        if (tag162Field.isPresent())
            offset = tag162Field.decode(asnData, offset);

        if (!tag163Read) {
            if (offset >= asnData.length)
                return offset;

            readTag163(asnData, offset);
        }

        if (tag163Field.isPresent())
            offset = tag163Field.decode(asnData, offset);
        // Reached only when every required field decoded and none of the three tag checks returned
        // early because the data ran out.
        offset = finishDecode(asnData, offset);
        return offset;
    }

    /**
     * Marks the position as examined whether or not the tag matched, so a field found absent stays
     * absent.
     */
    private void readTag161(byte[] asnData, int offset) {
        if (peekTag(asnData, offset) == 0xa1)
            tag161Field.setPresent(true);
        tag161Read = true;
    }

    private void readTag162(byte[] asnData, int offset) {
        if (peekTag(asnData, offset) == 0xa2)
            tag162Field.setPresent(true);
        tag162Read = true;
    }

    private void readTag163(byte[] asnData, int offset) {
        if (peekTag(asnData, offset) == 0xa3)
            tag163Field.setPresent(true);
        tag163Read = true;
    }
}
