package NorriTix;

/**
 * Any ASN.1 element that may be left out: absent until decoded or set present.
 */
public class Asn1OptionalField extends Asn1Field {
  public Asn1OptionalField() {
    present = false;
    required = false;
  }
}
