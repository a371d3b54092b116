/*
 * Writes both members into a temporary DerWriter, so the finished bytes can be written to the
 * target in one piece. Decoding reads the first member, then the optional second, then the
 * trailer.
 */
package NorriTix;

/**
 * Encodes and decodes two consecutive elements wrapped in one sequence.
 */
class TwoStageCodec extends Asn1Object {

    Asn1Element firstStage = new Asn1Element();
    Asn1Object secondStage = new Asn1Object();

    public TwoStageCodec() {
        super();

        // 0x30: constructed SEQUENCE
        this.tag = 48;
        this.secondStage.setRequired(false);
    }

    @Override
    public void writeTo(DerWriter w) throws ArchiveException {
        DerWriter tmp = new DerWriter();

        this.firstStage.writeTo(tmp);
        this.secondStage.writeTo(tmp);

        tmp.finish();

        w.write(tmp.toByteArray());
    }

    @Override
    protected int decode(byte[] b, int aOffset) {
        int currOffset = aOffset;
        currOffset = this.firstStage.decodeFrom(b, currOffset);

        // Decoding stops early at the current offset when a member was not decoded. Only after
        // both members are decoded is the second one finished and the trailer read.
        if (!this.firstStage.decoded) {
            return currOffset;
        }

        currOffset = this.secondStage.decodeFrom(b, currOffset);

        if (!this.secondStage.decoded) {
            return currOffset;
        }

        this.secondStage.finishDecode();

        return this.decodeTrailer(b, currOffset);
    }
}
