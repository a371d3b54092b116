package NorriTix;

/**
 * An INTEGER (see IntegerField).
 */
class IntegerCodec extends IntegerField {
}
