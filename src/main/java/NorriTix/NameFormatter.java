package NorriTix;

import java.nio.charset.StandardCharsets;

/**
 * A Name as text: its RDNs in order, "CN=name, O=org", each type by its short name or dotted
 * OID, values of several attributes in one RDN joined by "+".
 */
class NameFormatter {
  private static final String[][] NAMES = { { "2.5.4.3", "CN" }, { "2.5.4.6", "C" }, { "2.5.4.7", "L" }, { "2.5.4.8", "ST" },
      { "2.5.4.10", "O" }, { "2.5.4.11", "OU" }, { "2.5.4.5", "SERIALNUMBER" }, { "1.2.840.113549.1.9.1", "E" },
      { "0.9.2342.19200300.100.1.25", "DC" }, { "0.9.2342.19200300.100.1.1", "UID" } };

  static String format(RdnSequenceType name) {
    StringBuilder sb = new StringBuilder();
    for (Object rdn : name.elements) {
      sb.append(sb.length() > 0 ? ", " : "");
      String sep = "";
      for (Object atv : ((Asn1Collection) rdn).elements) {
        TwoStageCodec pair = (TwoStageCodec) atv;
        String oid = Asn1Oid.toString(pair.firstStage.content);
        String type = oid;
        for (String[] n : NAMES) {
          type = n[0].equals(oid) ? n[1] : type;
        }
        // BMPString is UTF-16; the other string types are read as UTF-8
        byte[] value = pair.secondStage.content;
        sb.append(sep).append(type).append('=').append(new String(value, pair.secondStage.decodedTag == 30 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8));
        sep = "+";
      }
    }
    return sb.toString();
  }
}
