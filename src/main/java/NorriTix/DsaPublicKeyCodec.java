package NorriTix;

/**
 * A DSA public key: the INTEGER y.
 */
class DsaPublicKeyCodec extends IntegerField {
}
