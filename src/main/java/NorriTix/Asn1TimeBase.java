package NorriTix;

/**
 * An ASN.1 element (see Asn1Object), as the structures that write to a DerOutput extend it;
 * headerTag is the tag under the name some of them give it.
 */
public class Asn1TimeBase extends Asn1Object {
  protected int headerTag;
}
