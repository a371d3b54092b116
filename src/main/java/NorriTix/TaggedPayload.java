/*
 * Payload of type 3 whose body is a single DER-encoded integer tag.
 */
package NorriTix;

class TaggedPayload extends PayloadBase {

    private int tag = 0;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Type and payload are rewritten on every call, so the serialized body always reflects the
     * current tag.
     */
    @Override
    public byte[] toBytes() {

        //encode tag:
        DerStream der = new DerStream();
        der.writeInt(tag);

        setType(3);
        setPayload(der.toByteArray());
        return super.toBytes();
    }

    @Override
    public void fromBytes(byte[] b) {

        //decode payload:
        super.fromBytes(b);

        //now decode tag:
        DerStream der = new DerStream(getPayload());
        tag = der.readInt();
    }
}
