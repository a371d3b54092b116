/*
 * Encodes and decodes a DER sequence holding an algorithm identifier and a public-key bit string.
 * Decoding reads the two parts in order and stops early if either is incomplete. It then strips
 * the bit string's leading byte and picks a key codec from the algorithm OID. Encoding writes only
 * the two parts back.
 */
package NorriTix;

class
KeyInfoBlockCodec
        extends Asn1Object
{
    public static final int ERR_UNKNOWN_KEY_FORMAT = 0xe1;

    PssSignatureParser         algorithmCodec  = new PssSignatureParser();
    Asn1BitString           parametersCodec = new Asn1BitString();
    Asn1Object                  publicKeyCodec  = null;

    public
    KeyInfoBlockCodec()
    {
        super();

        // 0x10 combined with the constructed bit 0x20 gives 0x30, the DER SEQUENCE tag.
        this.tag = ( 0x10 | 0x20 );
    }

    @Override
    public void
    writeTo( DerWriter writer )
            throws ArchiveException
    {
        DerWriter child = new DerWriter();
        this.algorithmCodec.writeTo( child );
        this.parametersCodec.writeTo( child );
        child.wrap( this.tag );

        writer.write( child.toByteArray() );
    }

    @Override
    protected int
    readBlock( byte[] block, int offset )
    {
        offset = this.algorithmCodec.decode( block, offset );
        if ( !this.algorithmCodec.decoded )
        {
            return offset;
        }

        offset = this.parametersCodec.decode( block, offset );
        if ( !this.parametersCodec.decoded )
        {
            return offset;
        }

        byte[] publicKey=this.parametersCodec.value;

        // In DER, the first content byte of a bit string counts unused bits. Only zero (whole
        // bytes) is accepted, and that byte is dropped before the key is decoded.
        if (publicKey[0]!=0)
        {
            throw new ArchiveException( ERR_UNKNOWN_KEY_FORMAT, "Unrecognized public key format." );
        }

        byte[] subPublicKey = new byte[publicKey.length-1];
        System.arraycopy(publicKey,1,subPublicKey,0,subPublicKey.length);

        // Each recognised OID either decodes the stripped bytes with its own codec or, for the
        // third OID, keeps the bit string codec itself. Any other OID is rejected.
        if(this.algorithmCodec.algorithm.oid.equals("1.2.840.113549.1.1.1"))
        {
            this.publicKeyCodec=new RsaPublicKeyCodec();
            this.publicKeyCodec.decode(subPublicKey,0);
        }
        else if(this.algorithmCodec.algorithm.oid.equals("1.2.840.10040.4.1"))
        {
            this.publicKeyCodec=new DsaPublicKeyCodec();
            this.publicKeyCodec.decode(subPublicKey,0);
        }
        else if(this.algorithmCodec.algorithm.oid.equals("1.2.840.10045.2.1"))
        {
            this.publicKeyCodec=this.parametersCodec;
        }
        else
        {
            throw new ArchiveException( ERR_UNKNOWN_KEY_FORMAT, "Unrecognized public key format." );
        }

        return finishDecode( block, offset );
    }
	
}
