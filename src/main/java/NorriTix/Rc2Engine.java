package NorriTix;

/**
 * The IV of RC2-CBC's parameters: an OCTET STRING.
 */
class Rc2Engine extends OctetStringCodec {
}
