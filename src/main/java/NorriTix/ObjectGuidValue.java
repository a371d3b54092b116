package NorriTix;

/**
 * The value of an otherName of type objectGUID (1.3.6.1.4.1.311.25.1): the GUID's 16 bytes in an
 * OCTET STRING.
 */
class ObjectGuidValue extends OctetStringCodec {
}
