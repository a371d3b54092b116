package NorriTix;

/**
 * A BIT STRING (see Asn1BitString).
 */
class BitStringCodec extends Asn1BitString {
}
