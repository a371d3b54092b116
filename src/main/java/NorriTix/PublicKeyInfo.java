package NorriTix;

/**
 * A certificate's SubjectPublicKeyInfo (see KeyInfoBlockCodec).
 */
class PublicKeyInfo extends KeyInfoBlockCodec {
}
