package NorriTix;

/**
 * An extended key usage's purpose: an OBJECT IDENTIFIER (see Asn1Oid).
 */
class KeyPurposeId extends Asn1Oid {
}
