package NorriTix;

/**
 * A SEQUENCE OF elements (see Asn1Collection); tagNumber is the tag under the name some subclasses
 * give it.
 */
public class AbstractAsn1SequenceOf extends Asn1Collection {
  protected int tagNumber = 0x30;
}
