/*
 * DER SEQUENCE, tag 48 (0x30), of relative distinguished names. Encoding checks that each element
 * is one, encodes them in order into a temporary buffer and then wraps that buffer with the
 * sequence tag. New elements created while reading are RelativeDistinguishedName instances.
 */
package NorriTix;

class RdnSequenceType extends Asn1Collection {
    public RdnSequenceType() {
        super();
        this.tag=48;
    }

    @Override
    public void encode(DerOutput bo)
            throws ArchiveException {
        // validate types
        DerOutput tbo = new DerOutput();
        for (int i = 0; i < elements.size(); i++) {
            // A wrong element type throws before anything reaches bo, because all output goes to
            // the temporary buffer first.
            if (!(elements.get(i) instanceof RelativeDistinguishedName))
                throw new ArchiveException(222,
                        "Type validation error in RDNSequence.");
            RelativeDistinguishedName rdn = (RelativeDistinguishedName) elements.get(i);
            rdn.encode(tbo);
        }
        tbo.wrapWithTag(this.tag);
        bo.write(tbo.toByteArray());
    }

    @Override
    protected Asn1TimeBase createElement() {
        return new RelativeDistinguishedName();
    }
}
