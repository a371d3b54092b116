package NorriTix;

/**
 * A RelativeDistinguishedName: SET OF AttributeTypeAndValue (see RdnSequenceBuilder).
 */
class RelativeDistinguishedName extends RdnSequenceBuilder {
}
