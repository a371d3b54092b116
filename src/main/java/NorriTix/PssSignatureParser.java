/*
 * Encodes and decodes a DER SEQUENCE, tag 48, that holds an algorithm identifier followed by
 * optional parameters. Decoding reads the algorithm first and then checks once whether any bytes
 * of the sequence remain, which decides whether parameters are present. When the algorithm OID is
 * RSASSA-PSS, a PssParameters object is swapped in before the parameters are decoded.
 */
package NorriTix;

class PssSignatureParser extends Asn1Object {

    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    public Asn1Object parameters = new Asn1Object();

    private boolean headerChecked = false;

    public PssSignatureParser() {
        tag = 48;
        // Parameters start out marked present; checkHeader clears this when the sequence ends
        // right after the algorithm.
        parameters.setRequired(false);
        parameters.setPresent(true);
    }

    @Override
    public void encode(DerWriter writer) throws ArchiveException {
        // The contents go into a separate writer that is then wrapped, so the tag and length cover
        // the algorithm and parameter bytes together.
        DerWriter writer2 = new DerWriter();
        algorithm.encode(writer2);

        if (parameters.isPresent()) {
            parameters.encode(writer2);
        }

        writer2.wrap(tag);
        writer.write(writer2.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] buf, int pos) {
        pos = algorithm.decode(buf, pos);
        // Stops early when the algorithm is incomplete or, in indefinite-length form, when fewer
        // than two bytes remain.
        if (!algorithm.decoded || (indefiniteLength && pos +
                1 >= buf.length)) return pos;
        // The algorithm's header length plus its content length is the number of bytes it took;
        // comparing that with this sequence's length shows whether anything follows.
        if (!headerChecked) checkHeader(algorithm.headerLength + algorithm.length, buf, pos);

        if (parameters.isPresent()) {
            // RSASSA-PSS carries its own parameter structure
            if (algorithm.oid.equals("1.2.840.113549.1.1.10")) {
                parameters = new PssParameters();
            }

            pos = parameters.decode(buf, pos);
            if (!parameters.decoded) return pos;
            parameters.finishDecode();
        }

        return endContent(buf, pos);
    }

    // the parameters are absent when nothing follows the algorithm identifier
    protected void checkHeader(int length, byte[] buf, int pos) {
        if (indefiniteLength) {
            // Two zero bytes are the end-of-contents marker of an indefinite-length encoding.
            if (readByte(buf, pos) == 0 && readByte(buf, pos + 1) == 0) {
                parameters.setPresent(false);
            }
        } else if (length >= this.length) {
            parameters.setPresent(false);
        }

        headerChecked = true;
    }
}
