/*
 * Encodes a DER SEQUENCE whose elements must each be a KeyPurposeId, and supplies KeyPurposeId as
 * the element type through createItem.
 */
package NorriTix;

class ExtKeyUsageType extends Asn1Collection {
    public ExtKeyUsageType() {
        // DER SEQUENCE tag
        tag = 48;
    }

    @Override
    public void encode(DerOutput outputStream) throws ArchiveException {
        DerOutput sequenceStream = new DerOutput();
        for (int idx = 0; idx < items.size(); idx++) {
            if (!(items.get(idx) instanceof KeyPurposeId)) {
                // Elements are buffered in sequenceStream first, so a wrong element type aborts
                // with error 222 before anything reaches outputStream.
                throw new ArchiveException(222, "Type validation error in ExtKeyUsage.");
            }

            ((KeyPurposeId) items.get(idx)).encode(sequenceStream);
        }
        sequenceStream.wrapWithTag(tag);
        outputStream.write(sequenceStream.toByteArray());
    }

    @Override
    protected Asn1TimeBase createItem() {
        return (new KeyPurposeId());
    }
}
