package NorriTix;

/**
 * An RSA key's other prime (prime, exponent, coefficient), kept as read.
 */
class OtherPrimeInfo extends Asn1Element {
}
