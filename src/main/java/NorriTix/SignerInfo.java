package NorriTix;

/**
 * A PKCS#7 SignerInfo, kept as read.
 */
class SignerInfo extends Asn1Field {
}
