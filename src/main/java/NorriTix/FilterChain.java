/*
 * Encodes and decodes a DER structure made of header, length and checksum elements, followed by an
 * optional scrambler element under tag 160. Whether the scrambler is present is decided once, from
 * the byte after the checksum, and that decision is kept for later decodes.
 */
package NorriTix;

class FilterChain extends Asn1Object {

    HeaderElement headerCodec = new HeaderElement();
    LengthElement lengthCodec = new LengthElement();
    ChecksumElement checksumCodec = new ChecksumElement();
    ScramblerElement scrambler = new ScramblerElement();
    private boolean initialized = false;

    public FilterChain() {
        tag = 0x30;

        scrambler.setPresent(false);
        scrambler.tag = 160;
    }

    @Override
    public void encodeTo(DerWriter out) throws ArchiveException {
        // The children are encoded into a separate buffer first, so the outer tag can wrap their
        // complete length.
        DerWriter content = new DerWriter();

        headerCodec.encodeTo(content);
        lengthCodec.encodeTo(content);
        checksumCodec.encodeTo(content);

        if (scrambler.isPresent()) {
            scrambler.setImplicitTag(160);
            scrambler.encodeTo(content);
        }

        content.wrap(tag);
        out.write(content.toByteArray());
    }

    @Override
    protected int decodeAt(byte[] data, int start) {
        // end marks where this element's content stops. Reaching it right after the checksum means
        // the optional element is absent.
        int end = start + length;
        int cursor = headerCodec.decode(data, start);
        // Each child must finish decoding before the next one starts; otherwise the cursor reached
        // so far is returned.
        if (!headerCodec.decoded) {
            return cursor;
        }

        cursor = lengthCodec.decode(data, cursor);
        if (!lengthCodec.decoded) {
            return cursor;
        }

        cursor = checksumCodec.decode(data, cursor);
        if (!checksumCodec.decoded) {
            return cursor;
        }

        if (cursor == end) {
            return endDecode(data, cursor);
        }

        if (!initialized) {
            if (cursor >= data.length) {
                return cursor;
            }

            checkFirstByte(data, cursor);
        }

        if (scrambler.isPresent()) {
            cursor = scrambler.decode(data, cursor);
        }

        return endDecode(data, cursor);
    }

    // the optional element is present when the next tag is [0] (0xA0)
    private void checkFirstByte(byte[] data, int index) {
        if (peekTag(data, index) == 160) {
            scrambler.setPresent(true);
        }

        initialized = true;
    }
}
