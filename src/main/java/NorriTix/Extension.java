package NorriTix;

/**
 * A certificate extension (extnID, critical, extnValue), kept as read.
 */
class Extension extends Asn1Field {
}
