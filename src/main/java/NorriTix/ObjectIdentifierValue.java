package NorriTix;

/**
 * A content type's OBJECT IDENTIFIER (see Asn1Oid).
 */
class ObjectIdentifierValue extends Asn1Oid {
}
