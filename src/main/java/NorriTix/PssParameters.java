package NorriTix;

/**
 * RSASSA-PSS's parameters (hash, mask generation, salt length, trailer), kept as read.
 */
class PssParameters extends Asn1Field {
}
