/*
 * DER builder for an RDN sequence. New elements are TwoStageCodec instances, and encode writes
 * each element in order into a temporary writer, wraps the result under tag 0x31 and appends it to
 * the output.
 */
package NorriTix;

/**
 *
 * RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
 *
 */
class RdnSequenceBuilder extends AbstractAsn1SetOf
{

    public RdnSequenceBuilder()
    {
        tag = 0x31;
    }

    @Override
    protected Asn1Object createElement()
    {
        return new TwoStageCodec();
    }

    @Override
    public void encode(DerWriter aResult) throws ArchiveException
    {
        DerWriter tmp = new DerWriter();
        for (int i = 0; i < elements.size(); i++)
        {
            // An element of any other type stops encoding with ArchiveException 222.
            if (!(elements.get(i) instanceof TwoStageCodec))
                throw new ArchiveException(222, "Type validation error in RDNSequence.");
            TwoStageCodec Inner = (TwoStageCodec)elements.get(i);
            Inner.writeTo(tmp);
        }
        tmp.wrap(tag);
        aResult.write(tmp.toByteArray());
    }

}
